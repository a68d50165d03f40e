/*
 * Shows a standalone help screen from layout prompt2 with three buttons: one opens
 * LiveTunnelSetting, one opens a web page through ACTION_VIEW, and one opens this app's store
 * page. The intro text comes from a string resource holding HTML markup.
 */
package com.melrivik.tunnelfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class OSLWPrompt extends Activity {
	private Button ok;
    private Button oslwlink;
    private Button rateus;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt2);
        ok = (Button) findViewById(R.id.ok);
        ok.setText(getString(R.string.setting));
        ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        final Intent i = new Intent(OSLWPrompt.this, LiveTunnelSetting.class);
		        startActivity(i);
			}
		});
        oslwlink = (Button) findViewById(R.id.oslwlink);
        oslwlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						  Uri.parse("http://android.lwpstore.example/lwp_phone_moredownload.jsp")));
			}
		});
        rateus = (Button) findViewById(R.id.rateus);
		registerForContextMenu(rateus);
		rateus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						  Uri.parse("market://details?id=com.melrivik.tunnelfree")));
			}
		});
        TextView tv1 = (TextView) findViewById(R.id.intro1);
        // Html.fromHtml turns the markup in standalonehelp into styled text, so tags show as
        // formatting and not as literal text.
        tv1.setText(Html.fromHtml(getString(R.string.standalonehelp)));
	}

}
