package app.dialog2;

import androidx.appcompat.app.AppCompatActivity;

import Z.g;
import Z.w_2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class PrompterDialog extends Dialog
{
	public Object extraData;

	public Object extraState;

	public Object model;

	/**
	 * The model and DialogBinding are bound before setContentView. Back cancels the dialog, but
	 * outside touches do not.
	 */
	public PrompterDialog(final AppCompatActivity host) {
		super((Context)host);
		this.model = new DialogModel();
		final w_2 inflate = g.c(this.getLayoutInflater(),2131624111,null, false);
		((w_2)inflate).w(36, this.model);
		((w_2)inflate).w(7, new DialogBinding(this));
		this.setContentView((View) ((w_2)inflate).e);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * This constructor leaves model null and sets no content view.
	 */
	public PrompterDialog(Context context) {
        super(context);
    }
}
