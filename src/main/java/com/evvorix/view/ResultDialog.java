/*
 * Dialog whose layout and views are looked up by name through AppConfig.resourceId. It shows the
 * text given at construction and passes the button click to the caller's listener; the dialog
 * itself does not dismiss on the click.
 */
package com.evvorix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvorix.config.AppConfig;

/**
 * 显示一段结果文字和一个按钮的对话框
 */
public class ResultDialog extends Dialog {
	private String text;
	private ResultListener listener;

	public interface ResultListener {
		void onClick(View v);
	}

	public ResultDialog(Context context, int theme, String text,
			ResultListener listener) {
		super(context, theme);
		this.text = text;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before findViewById, or the lookups find no views.
		setContentView(AppConfig.resourceId(getContext(), "syg_result_dialog", "layout"));
		((TextView) findViewById(AppConfig.resourceId(getContext(),
				"syg_result_text", "id"))).setText(text);
		Button button = (Button) findViewById(AppConfig.resourceId(getContext(),
				"syg_result_button", "id"));
		// Each click goes straight to listener, so listener must not be null.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
