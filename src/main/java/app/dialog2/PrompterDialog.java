/*
 * Builds a cancelable dialog whose content is inflated through data binding and given a new
 * DialogModel and a DialogBinding that wraps this dialog; the second constructor only calls the
 * Dialog constructor and sets no content view.
 */
package app.dialog2;

import androidx.appcompat.app.AppCompatActivity;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import android.app.Dialog;
import android.content.Context;
import com.dravelio.glasses.R;

public final class PrompterDialog extends Dialog
{
	public Object extraData;

	public Object extraState;

	public Object model;

	public PrompterDialog(final AppCompatActivity host) {
		super((Context)host);
		this.model = new DialogModel();
		final ViewDataBinding inflate = DataBindingUtil.inflate(this.getLayoutInflater(),R.layout.dialog_buttons_3,null, false);
		inflate.setVariable(36, this.model);
		inflate.setVariable(7, new DialogBinding(this));
		this.setContentView(inflate.getRoot());
		this.setCancelable(true);
		// The dialog can be cancelled, for example with back, but a touch outside its window does
		// not close it.
		this.setCanceledOnTouchOutside(false);
	}

	public PrompterDialog(Context context) {
        super(context);
    }
}
