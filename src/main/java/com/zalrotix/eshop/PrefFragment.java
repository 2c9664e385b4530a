/*
 * Lets the user choose the server root URL from two entries. Index 0 comes from configuration;
 * index 1 is a custom URL kept in default shared preferences, falling back to the configured
 * second URL. Save stores the chosen index and, for the custom entry only, the edited text, then
 * finishes the host activity with RESULT_OK. getCurrentConfiguredUrl reads the same keys for other
 * callers and forces index 0 unless debug mode is on.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrotix.eshop.config.Global;
import com.zalrotix.eshop.log.Configuration;

import java.util.ArrayList;
import java.util.List;

public class PrefFragment extends Fragment {

	/**
	 * The only position whose text field is editable and whose text is saved.
	 */
	private static final int POS_CUST_URL = 1;
	private static final String KEY_SERVER_CUSTURL = "customizedRootUrl";
	private static final String KEY_SERVER_ID = "serverId";

	/**
	 * Configuration keys are built by appending an index suffix, e.g. "eshop.homeUrl.0".
	 */
	static final String HOME_URL = "eshop.homeUrl";

	Button buttonSave = null;
	TextView tvSelect = null;
	Spinner spinnerUrl = null;
	EditText editUrl = null;

	List<String> urls;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater l = inflater.cloneInContext(getActivity());
		View root = l.inflate(R.layout.root_url, null);

		editUrl = (EditText) root.findViewById(R.id.editUrl);
		editUrl.setEnabled(false);

		spinnerUrl = (Spinner) root.findViewById(R.id.spinnerUrlSelect);
		tvSelect = (TextView) root.findViewById(R.id.tvUrlSelect);

		final Context ctx = getActivity();

		int idx = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getInt(KEY_SERVER_ID, 0);
		// A stored index beyond the two entries falls back to the first.
		if (idx > 1) {
			idx = 0;
		}

		urls = getCurrentConfiguredUrlList(ctx);
		// The list is kept as the spinner's tag so the listener reads the same list the spinner
		// was built with.
		spinnerUrl.setTag(urls);
		spinnerUrl.setSelection(idx);

		spinnerUrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection overwrites editUrl with that entry's URL, so unsaved edits to the
				// custom URL are lost when the user switches entries.
				int pos = parent.getPositionForView(view);
				List<String> urls = (List<String>) spinnerUrl.getTag();
				String url = urls.get(pos);
				editUrl.setText(url);

				if (pos == POS_CUST_URL) {
					editUrl.setEnabled(true);
				} else {
					editUrl.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		buttonSave = (Button) root.findViewById(R.id.buttonPrefSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
				SharedPreferences.Editor editor = sp.edit();

				// The index is always saved, but a previously saved custom URL stays untouched
				// when entry 0 is chosen.
				editor.putInt(KEY_SERVER_ID, spinnerUrl.getSelectedItemPosition());
				if (spinnerUrl.getSelectedItemPosition() == POS_CUST_URL) {
					editor.putString(KEY_SERVER_CUSTURL, editUrl.getText().toString());
				}

				editor.commit();

				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});

		return root;
	}

	static List<String> getCurrentConfiguredUrlList(Context ctx) {
		List<String> urls = new ArrayList<String>();

		// valid servers are defined in configuration file.
		urls.add(Configuration.get(HOME_URL + ".0"));
		// A saved custom URL wins over the configured ".1" value, which itself defaults to an
		// empty string.
		urls.add(PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString(
				KEY_SERVER_CUSTURL, Configuration.get(HOME_URL + ".1", "")));

		return urls;
	}

	static public String getCurrentConfiguredUrl(Context ctx) {
		int idx = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getInt(KEY_SERVER_ID, 0);
		List<String> urls = getCurrentConfiguredUrlList(ctx);

		// On release build, servers are denied to be changed.
		if (!Global.isDebugMode() || idx >= urls.size()) {
			idx = 0;
		}

		return urls.get(idx);
	}

}
