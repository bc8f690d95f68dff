/*
 * Shows a fixed notice, parsed from HTML, as long toasts; the Start entry point passes through two
 * forwarding methods before reaching it.
 */
package telrora.custom;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

public class Message {
	public static void telroraCustomMessage(Context ctx) {		
		Spanned html = Html.fromHtml("Modded by jdoe // mods.example");
		// The three calls queue identical toasts, so the notice appears three times.
		Toast.makeText(ctx, html, Toast.LENGTH_LONG).show();
		Toast.makeText(ctx, html, Toast.LENGTH_LONG).show();
		Toast.makeText(ctx, html, Toast.LENGTH_LONG).show();
	}
	
    public static void Start(Context ctx) {
        Start2(ctx);
    }

    public static void Start2(Context ctx) {
        Start3(ctx);
    }
	
    public static void Start3(Context ctx) {
		telroraCustomMessage(ctx);
    }
}
