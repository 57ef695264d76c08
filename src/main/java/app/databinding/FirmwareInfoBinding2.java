/*
 * Binds a firmware-information screen to a FirmwareInfoViewModel. Eight observable string fields
 * fill text views, and four of them also switch a row and a divider between GONE and VISIBLE. A
 * field change, a new handler through setVariable, or invalidateAll sets a bit in dirtyFlags and
 * asks for a rebind. executeBindings then takes and clears those bits under the lock, re-reads and
 * re-registers only the fields whose masks match, and writes only the views tied to them. Bits 0x1
 * to 0x80 belong to fields 0 to 7, 0x100 to the handler and 0x200 to a full refresh.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.observable.ObservableValue;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareInfoFragment;

public class FirmwareInfoBinding2 extends FirmwareInfoBinding {

    /**
     * Shared by all instances and filled once by the static block below; it is handed to
     * mapBindings so that views with an id but no expression still get a slot.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        // View R.id.topSection has an id but no binding expression. It takes slot 17, after the bound
        // slots 0 to 16, which is why the array holds 18.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topSection, 17);
    }
    /**
     * Pending-change bits. It starts at -1 with every bit set until the constructor's
     * invalidateAll replaces it with 0x200, and every method here reads or writes it while holding
     * the lock on this.
     */
    public long dirtyFlags = -1L;
    public final TextView tvVersion;
    public final TextView tvModel;
    public final View dividerModel;
    public final TextView tvDate;
    public final LinearLayout llDate;
    public final TextView tvSize;
    public final View dividerSize;
    public final TextView tvChecksum;
    public final TextView tvName;
    public final LinearLayout llName;
    public final TextView tvBuild;
    public final View dividerBuild;
    public final LinearLayout llBuild;
    public final TextView tvNotes;
    public final View dividerNotes;
    public final LinearLayout llNotes;

    public FirmwareInfoBinding2(View view) {
        // mapBindings returns 18 slots from the view, with slot 17 placed through sViewsWithIds;
        // the private constructor unpacks them by index.
        this(view, ViewDataBinding.mapBindings(view, 18, null, sViewsWithIds));
    }

    private FirmwareInfoBinding2(View view, Object[] bindingComponent) {
        // Slot 17 is wrapped in a PanelBinding only when present, so a layout without that view
        // passes null to the superclass instead of failing.
        super(null, view, bindingComponent[17] != null ? PanelBinding.bind((View) bindingComponent[17]) : null);
        ((LinearLayout) bindingComponent[0]).setTag(null);
        // The array index in each cast decides which view a field holds; the slot order does not
        // follow the field order.
        this.tvVersion = (TextView) bindingComponent[1];
        this.tvVersion.setTag(null);
        this.tvModel = (TextView) bindingComponent[10];
        this.tvModel.setTag(null);
        this.dividerModel = (View) bindingComponent[11];
        this.dividerModel.setTag(null);
        this.tvDate = (TextView) bindingComponent[12];
        this.tvDate.setTag(null);
        this.llDate = (LinearLayout) bindingComponent[13];
        this.llDate.setTag(null);
        this.tvSize = (TextView) bindingComponent[14];
        this.tvSize.setTag(null);
        this.dividerSize = (View) bindingComponent[15];
        this.dividerSize.setTag(null);
        this.tvChecksum = (TextView) bindingComponent[16];
        this.tvChecksum.setTag(null);
        this.tvName = (TextView) bindingComponent[2];
        this.tvName.setTag(null);
        this.llName = (LinearLayout) bindingComponent[3];
        this.llName.setTag(null);
        this.tvBuild = (TextView) bindingComponent[4];
        this.tvBuild.setTag(null);
        this.dividerBuild = (View) bindingComponent[5];
        this.dividerBuild.setTag(null);
        this.llBuild = (LinearLayout) bindingComponent[6];
        this.llBuild.setTag(null);
        this.tvNotes = (TextView) bindingComponent[7];
        this.tvNotes.setTag(null);
        this.dividerNotes = (View) bindingComponent[8];
        this.dividerNotes.setTag(null);
        this.llNotes = (LinearLayout) bindingComponent[9];
        this.llNotes.setTag(null);
        setRootTag(view);
        // Replaces the initial -1 with 0x200, which every field mask below includes, and requests
        // a rebind so that the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copying and zeroing the bits inside the lock means a change that arrives while views are
        // being written sets fresh bits for the next pass rather than being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // localize variables for thread safety
        String handlerFirmwareVersionBGet = null;
        String handlerTpFirmwareVersionBGet = null;
        // These VISIBLE defaults never reach a view, because each one is applied only in a block
        // gated by the same mask as the block that computes it.
        int handlerTpFirmwareVersionBooleanViewGONEViewVISIBLE = View.VISIBLE;
        String handlerAllwinnerFirmwareVersionBGet = null;
        int handlerAllwinnerFirmwareVersionBooleanViewGONEViewVISIBLE = View.VISIBLE;
        String handlerAudioFirmwareVersionBGet = null;
        int handlerAudioFirmwareVersionBooleanViewGONEViewVISIBLE = View.VISIBLE;
        String handlerDeviceNameBGet = null;
        String handlerSerialNumberBGet = null;
        int handlerSerialNumberBooleanViewGONEViewVISIBLE = View.VISIBLE;
        String handlerDeviceAddressBGet = null;
        String handlerFirmwareHashcodeBGet = null;
        // A null handler makes every field below null, which leaves the texts null and the four
        // optional rows GONE.
        FirmwareInfoFragment.FirmwareInfoViewModel handler = this.handler;

        // 0x3ff covers all ten bits in use, so the read phase is skipped only when nothing is
        // pending.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // Each read block fires on its own field bit, on a new handler (0x100) or on a full
            // refresh (0x200); for example 0x301 = 0x1 | 0x100 | 0x200.
            if ((dirtyFlags & 0x301L) != 0) {

                    // read handler.firmwareVersion
                    ObservableField handlerFirmwareVersion = handler != null ? handler.firmwareVersion : null;
                    // The slot number must match the case in onFieldChange that routes this
                    // field's changes; it is registered again with whatever field the current
                    // handler holds, possibly null.
                    updateRegistration(0, handlerFirmwareVersion);
                // mValue is read directly and cast to String, so a value of another type would
                // throw ClassCastException here.
                handlerFirmwareVersionBGet = handlerFirmwareVersion != null ? (String) handlerFirmwareVersion.mValue : null;

            }
            if ((dirtyFlags & 0x302L) != 0) {

                    // read handler.tpFirmwareVersion
                    ObservableField handlerTpFirmwareVersion = handler != null ? handler.tpFirmwareVersion : null;
                    updateRegistration(1, handlerTpFirmwareVersion);
                handlerTpFirmwareVersionBGet = handlerTpFirmwareVersion != null ? (String) handlerTpFirmwareVersion.mValue : null;
                // TextUtils.isEmpty is true for null as well as for "", so a missing handler, a
                // missing field or an empty value all hide the row.
                boolean handlerTpFirmwareVersionBoolean =  TextUtils.isEmpty(handlerTpFirmwareVersionBGet);
                if((dirtyFlags & 0x302L) != 0) {
                    if(handlerTpFirmwareVersionBoolean) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    // TextUtils.isEmpty(handler.tpFirmwareVersion) ? View.GONE : View.VISIBLE
                    handlerTpFirmwareVersionBooleanViewGONEViewVISIBLE = ((handlerTpFirmwareVersionBoolean) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x304L) != 0) {


                    // read handler.allwinnerFirmwareVersion
                    ObservableField handlerAllwinnerFirmwareVersion = handler != null ? handler.allwinnerFirmwareVersion : null;
                    updateRegistration(2, handlerAllwinnerFirmwareVersion);
                handlerAllwinnerFirmwareVersionBGet = handlerAllwinnerFirmwareVersion != null ? (String) handlerAllwinnerFirmwareVersion.mValue : null;
                boolean handlerAllwinnerFirmwareVersionBoolean =  TextUtils.isEmpty(handlerAllwinnerFirmwareVersionBGet);
                if((dirtyFlags & 0x304L) != 0) {
                    if(handlerAllwinnerFirmwareVersionBoolean) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // TextUtils.isEmpty(handler.allwinnerFirmwareVersion) ? View.GONE : View.VISIBLE
                    handlerAllwinnerFirmwareVersionBooleanViewGONEViewVISIBLE = ((handlerAllwinnerFirmwareVersionBoolean) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x308L) != 0) {


                    // read handler.audioFirmwareVersion
                    ObservableField handlerAudioFirmwareVersion = handler != null ? handler.audioFirmwareVersion : null;
                    updateRegistration(3, handlerAudioFirmwareVersion);
                handlerAudioFirmwareVersionBGet = handlerAudioFirmwareVersion != null ? (String) handlerAudioFirmwareVersion.mValue : null;
                boolean handlerAudioFirmwareVersionBoolean =  TextUtils.isEmpty(handlerAudioFirmwareVersionBGet);
                if((dirtyFlags & 0x308L) != 0) {
                    if(handlerAudioFirmwareVersionBoolean) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // TextUtils.isEmpty(handler.audioFirmwareVersion) ? View.GONE : View.VISIBLE
                    handlerAudioFirmwareVersionBooleanViewGONEViewVISIBLE = ((handlerAudioFirmwareVersionBoolean) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x310L) != 0) {


                    // read handler.deviceName
                    ObservableField handlerDeviceName = handler != null ? handler.deviceName : null;
                    updateRegistration(4, handlerDeviceName);
                // The device name and the device address are plain texts with no visibility rule.
                handlerDeviceNameBGet = handlerDeviceName != null ? (String) handlerDeviceName.mValue : null;
            }
            if ((dirtyFlags & 0x320L) != 0) {


                    // read handler.serialNumber
                    ObservableField handlerSerialNumber = handler != null ? handler.serialNumber : null;
                    updateRegistration(5, handlerSerialNumber);
                handlerSerialNumberBGet = handlerSerialNumber != null ? (String) handlerSerialNumber.mValue : null;
                // Example: a serialNumber of "" or null gives GONE for llDate and dividerSize,
                // while tvSize still receives the value.
                boolean handlerSerialNumberBoolean =  TextUtils.isEmpty(handlerSerialNumberBGet);
                if((dirtyFlags & 0x320L) != 0) {
                    if(handlerSerialNumberBoolean) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // TextUtils.isEmpty(handler.serialNumber) ? View.GONE : View.VISIBLE
                    handlerSerialNumberBooleanViewGONEViewVISIBLE = ((handlerSerialNumberBoolean) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x340L) != 0) {


                    // read handler.deviceAddress
                    ObservableField handlerDeviceAddress = handler != null ? handler.deviceAddress : null;
                    updateRegistration(6, handlerDeviceAddress);
                handlerDeviceAddressBGet = handlerDeviceAddress != null ? (String) handlerDeviceAddress.mValue : null;
            }
            if ((dirtyFlags & 0x380L) != 0) {


                    // read handler.firmwareHashcode
                    ObservableField handlerFirmwareHashcode = handler != null ? handler.firmwareHashcode : null;
                    updateRegistration(7, handlerFirmwareHashcode);
                handlerFirmwareHashcodeBGet = handlerFirmwareHashcode != null ? (String) handlerFirmwareHashcode.mValue : null;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x310L) != 0) {

            // tvVersion receives handler.deviceName.
            MediaStabilizeUtils.setText(this.tvVersion, handlerDeviceNameBGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // The tp firmware version drives the text of tvModel and the visibility of both
            // dividerModel and llNotes.
            MediaStabilizeUtils.setText(this.tvModel, handlerTpFirmwareVersionBGet);
            this.dividerModel.setVisibility(handlerTpFirmwareVersionBooleanViewGONEViewVISIBLE);
            this.llNotes.setVisibility(handlerTpFirmwareVersionBooleanViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            // tvDate receives handler.deviceAddress.
            MediaStabilizeUtils.setText(this.tvDate, handlerDeviceAddressBGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // The serial number sets tvSize and hides or shows llDate and dividerSize together.
            this.llDate.setVisibility(handlerSerialNumberBooleanViewGONEViewVISIBLE);
            MediaStabilizeUtils.setText(this.tvSize, handlerSerialNumberBGet);
            this.dividerSize.setVisibility(handlerSerialNumberBooleanViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            // tvChecksum receives handler.firmwareHashcode.
            MediaStabilizeUtils.setText(this.tvChecksum, handlerFirmwareHashcodeBGet);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            // tvName receives handler.firmwareVersion.
            MediaStabilizeUtils.setText(this.tvName, handlerFirmwareVersionBGet);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            // The allwinner version fills tvBuild and gives llName and dividerBuild one shared
            // visibility.
            this.llName.setVisibility(handlerAllwinnerFirmwareVersionBooleanViewGONEViewVISIBLE);
            MediaStabilizeUtils.setText(this.tvBuild, handlerAllwinnerFirmwareVersionBGet);
            this.dividerBuild.setVisibility(handlerAllwinnerFirmwareVersionBooleanViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            // The audio version fills tvNotes and gives llBuild and dividerNotes one shared
            // visibility.
            this.llBuild.setVisibility(handlerAudioFirmwareVersionBooleanViewGONEViewVISIBLE);
            MediaStabilizeUtils.setText(this.tvNotes, handlerAudioFirmwareVersionBGet);
            this.dividerNotes.setVisibility(handlerAudioFirmwareVersionBooleanViewGONEViewVISIBLE);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including bits that arrived after the last
            // executeBindings took its copy.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops any pending field bits; nothing is lost, because
            // 0x200 alone re-reads every field.
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int localFieldId1, Object localFieldId2) {
        switch (localFieldId) {
            case 0 :
                return onChangeHandlerFirmwareVersion((ObservableValue) localFieldId2, localFieldId1);
            case 1 :
                return onChangeHandlerTpFirmwareVersion((ObservableValue) localFieldId2, localFieldId1);
            case 2 :
                return onChangeHandlerAllwinnerFirmwareVersion((ObservableValue) localFieldId2, localFieldId1);
            case 3 :
                return onChangeHandlerAudioFirmwareVersion((ObservableValue) localFieldId2, localFieldId1);
            case 4 :
                return onChangeHandlerDeviceName((ObservableValue) localFieldId2, localFieldId1);
            case 5 :
                return onChangeHandlerSerialNumber((ObservableValue) localFieldId2, localFieldId1);
            case 6 :
                return onChangeHandlerDeviceAddress((ObservableValue) localFieldId2, localFieldId1);
            case 7 :
                return onChangeHandlerFirmwareHashcode((ObservableValue) localFieldId2, localFieldId1);
        }
        return false;
    }
    /**
     * Marks bit 0x1 only for property id 0 and returns true; any other id is ignored. The method
     * itself requests no rebind.
     */
    private boolean onChangeHandlerFirmwareVersion(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule for slot 1, which sets bit 0x2; the six methods below follow it with bits 0x4 to
     * 0x80.
     */
    private boolean onChangeHandlerTpFirmwareVersion(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerAllwinnerFirmwareVersion(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerAudioFirmwareVersion(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerDeviceName(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerSerialNumber(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerDeviceAddress(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerFirmwareHashcode(ObservableValue ObservableField , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            if (36 == variableId) {

                    // A value of another type throws ClassCastException here, before any bit is
                    // set.
                    this.handler = (FirmwareInfoFragment.FirmwareInfoViewModel) variable;
                        synchronized(this) {
                                this.dirtyFlags |= 0x100L;
                        }
                        notifyPropertyChanged(36);
                        requestRebind();

            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

}
