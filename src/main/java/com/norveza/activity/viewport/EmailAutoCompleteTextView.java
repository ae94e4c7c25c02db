/*
 * Email field that suggests domain suffixes. The adapter holds the fixed suffix list, filtering
 * runs on the part of the text from "@" on, and choosing a suggestion keeps the name before "@"
 * and appends the chosen entry.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 自动补全邮箱后缀AutoCompleteTextView
 *
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	/** 邮箱后缀 */
	private String[] emailSuffixes = new String[]{"@qq.com","@163.com","@126.com","@sina.com","@yahoo.com","@gmail.com","@sina.cn","@hotmail.com","@sohu.com","@foxmail.com"};
	
	public EmailAutoCompleteTextView(Context context) {
		super(context);
		initView(context);
	}
	
	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Field initialisers run after super(...) returns, so emailSuffixes is already set when
	 * initView reads it. A threshold of 1 starts suggestions after one character.
	 */
	private void initView(Context context){
		setAdapter(new EmailAdapter(this,context,emailSuffixes));
		setThreshold(1);
		setOnFocusChangeListener(new EmailFocusListener(this));
	}
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String filterText = text.toString();
		int index = filterText.indexOf("@");
		if(index != -1){//当前序列有"@"时
			filterText = filterText.substring(index);
			boolean isShow = true;//是否显示下拉选框
			for(String suffix : emailSuffixes){//检索是否精确匹配
				if(suffix.equals(filterText)){
					isShow = false;
					break;
				}
			}
			if(isShow){//未精确匹配时过滤下拉数据
				super.performFiltering(text.toString().substring(index), keyCode);
			}else{//精确匹配时关闭下拉选框
				dismissDropDown();
			}
		}else{
			// Without "@", a name made only of letters, digits and underscores filters on "@"
			// alone; any other character, or empty text, closes the list.
			if(text.toString().matches("^[a-zA-Z0-9_]+$")){//输入合法字符
				super.performFiltering("@", keyCode);
			}else{
				dismissDropDown();
			}
		}
	}
	
	@Override
	protected void replaceText(CharSequence text) {
		String oledText = getText().toString();
		int index = oledText.indexOf("@");
		if(index != -1){
			oledText = oledText.substring(0,index);
		}
		super.replaceText(oledText+text);
	}
}
