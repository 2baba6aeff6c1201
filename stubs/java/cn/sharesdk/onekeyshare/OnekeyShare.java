/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

/**
 * The share panel: shows the text to share and the custom button; a tap on the button closes the
 * panel and runs its listener. No platform to share to can be reached here.
 */
public class OnekeyShare {
	private String text;
	private Bitmap logo;
	private String label;
	private View.OnClickListener customListener;

	public void setText(String text) {
		this.text = text;
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocL) {
		this.logo = enableLogo;
		this.label = label;
		this.customListener = ocL;
	}

	public void show(Context context) {
		// A plain AlertDialog with the text as its message, not ShareSDK's grid of platforms.
		final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(text).create();
		if (customListener != null) {
			Button button = new Button(context);
			button.setText(label);
			button.setCompoundDrawablesWithIntrinsicBounds(
					logo == null ? null : new BitmapDrawable(context.getResources(), logo), null, null, null);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					customListener.onClick(v);
				}
			});
			dialog.setView(button);
		}
		dialog.show();
	}
}
