package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the support library's alert dialog under the shortened name the app calls: its
 * builder {@code c.a} hands each call on to the real {@link AlertDialog.Builder}.
 */
public final class c {
	private c() {
	}

	public static class a {
		private final AlertDialog.Builder builder;

		public a(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** The title. */
		public a a(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		/** The content view. */
		public a a(View view) {
			builder.setView(view);
			return this;
		}

		/** The message. */
		public a b(String message) {
			builder.setMessage(message);
			return this;
		}

		/** The positive button. */
		public a a(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		/** The negative button. */
		public a b(int textId, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		public a a(DialogInterface.OnCancelListener listener) {
			builder.setOnCancelListener(listener);
			return this;
		}

		/** Creates the dialog. */
		public Dialog c() {
			return builder.create();
		}
	}
}
