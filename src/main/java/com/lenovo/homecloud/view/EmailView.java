/*
 * Email field that suggests full addresses by joining what was typed with a fixed list of domains.
 * Every constructor attaches a TextWatcher built with this view, and updateSuggestions hands its
 * results to the adapter kept by setAdapter.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.lenovo.homecloud.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmailView extends AutoCompleteTextView {
	private final String domains[] = { "@company.example", "@hotmail.com",
			"@gmail.com" };
	AutoCompleteAdapter suggestionAdapter;
	private TextWatcher textWatcher = new EmailTextWatcher(this);

	public EmailView(Context context) {
		super(context);
		this.addTextChangedListener(textWatcher);
	}

	public EmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addTextChangedListener(textWatcher);
	}

	public EmailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.addTextChangedListener(textWatcher);
	}

	final void updateSuggestions(String input) {
		System.out.println("input-->" + input);
		List<String> items = new ArrayList<String>();
		if (input.length() > 0) {
			for (int j = 0; j < domains.length; j++) {
				if (input.contains("@")) {
					String filter = input.substring(input.indexOf("@") + 1,
							input.length());
					System.out.println("filter-->" + filter);
					if (domains[j].contains(filter)) {
						items.add(input.substring(0, input.indexOf("@"))
								+ domains[j]);
					}
				} else {
					items.add(input + domains[j]);
				}
			}
		}
		suggestionAdapter.setItems(items);
	}

	/**
	 * Keeps the adapter so updateSuggestions can pass it new items, which means this must run
	 * before the first update.
	 */
	public void setAdapter(AutoCompleteAdapter adp) {
		suggestionAdapter = adp;
		super.setAdapter(suggestionAdapter);
	}
}
