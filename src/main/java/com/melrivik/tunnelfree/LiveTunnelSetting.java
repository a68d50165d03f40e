/*
 * Shows the wallpaper's settings screen, backed by the same preference file that the engine
 * listens to. It disables three entries and wires three others to open store pages. When texture
 * 13 is chosen with no image path, or speed 4 is chosen, it shows a notice and writes a default
 * back, which the engine also receives. onActivityResult stores the path of an image picked from
 * the gallery and switches the texture to 13.
 */
package com.melrivik.tunnelfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;

public class LiveTunnelSetting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int ACTION_OPEN_GALLERY = 1;
	private static final int ACTION_CROP_IMAGE = 2;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before addPreferencesFromResource so that the entries read and write the file
		// LiveTunnel opens.
		getPreferenceManager().setSharedPreferencesName(
				LiveTunnel.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// The disabled entries keep their stored values but cannot be edited on this screen.
		Preference pref = findPreference("ownimg");
		pref.setEnabled(false);
		pref = findPreference("tunnelrev");
		pref.setEnabled(false);
		pref = findPreference("tunneldepth");
		pref.setEnabled(false);
		pref = findPreference("donate");
		// Each of these three entries opens a store page through ACTION_VIEW and returns true to
		// mark the click as handled.
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.melrivik.tunnel")));
				return true;
			}
		});
		pref = findPreference("ownlwp");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.oslwp.fototiles")));
				return true;
			}
		});
		pref = findPreference("rateus");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.melrivik.tunnelfree")));
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no change callback reaches a destroyed activity.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// 设置有变更，限制捐赠版才有的选项
		if ("texture".equals(key)) {
			// 图形文档
			String texture = prefs.getString("texture", "8");
			String ownImage = prefs.getString("ownimg", "");
			Log.v("LiveTunnel", "=======> texture=" + texture + ", ownimg=" + ownImage);
			if (texture != null) {
				// Texture 13 means the user's own image; with no path stored, a notice is shown
				// and "1" is written back. That commit calls this method again with "1", which
				// passes, so it does not loop.
				if (Integer.parseInt(texture) == 13) {
					if (ownImage.length() == 0) {
						showAlert("This option only avaliable in donate version.");
						Preference pref = findPreference("texture");
						SharedPreferences.Editor editor = pref.getEditor();
						editor.putString("texture", "1");
						editor.commit();
					}
				}
			}
		} else if ("speed".equals(key)) {
			// 速度
			String s = prefs.getString("speed", "2");
			// Speed 4, sensor steering, is reverted to "2" in the same way, and the re-entry with
			// "2" passes.
			if ("4".equals(s)) {
				showAlert("This option only avaliable in donate version.");
				Preference pref = findPreference("speed");
				SharedPreferences.Editor editor = pref.getEditor();
				editor.putString("speed", "2");
				editor.commit();
			}
		}
	}

	// Shows the given message in a dialog
	private void showAlert(String str) {
		// With setCancelable(false), the back key does not close the dialog; the OK button still
		// closes it, because dialog buttons dismiss by default.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(
				false).create();
		alertDialog.setMessage(str);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case ACTION_OPEN_GALLERY:
			if (resultCode == RESULT_OK) {
				// The Uri is looked up in MediaStore for its DATA column, the file path that the
				// renderer later passes to BitmapFactory.decodeFile.
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				// The path is committed before texture is set to 13, so the texture check sees a
				// non-empty path and keeps 13.
				Preference pref = findPreference("ownimg");
				SharedPreferences.Editor editor = pref.getEditor();
				editor.putString("ownimg", filePath);
				editor.commit();

				pref = findPreference("texture");
				editor = pref.getEditor();
				editor.putString("texture", "13");
				editor.commit();

			}
			break;
		// The returned Uri is only logged.
		case ACTION_CROP_IMAGE:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				Log.v("LiveTunnel", "cropped image=" + selectedImage);
			}
			break;
		}
	}

}
