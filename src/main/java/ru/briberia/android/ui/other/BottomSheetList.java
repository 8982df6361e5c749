/*
 * Shows a list of items in a bottom sheet dialog that opens fully expanded and closes after any
 * tap. Callers build it with create, which stores the items as parcelable fragment arguments and
 * keeps the listener in a plain field. onCreateDialog reads the items back, builds a RecyclerView
 * with dividers, and takes the sheet behavior that onStart then expands. Each row's icon and check
 * mark are shown or hidden from its SheetItem, and a tap reports the item's title id through
 * OnItemClickListener before the dialog is dismissed.
 */
package ru.briberia.android.ui.other;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.ViewUtil;

public class BottomSheetList extends AppCompatDialogFragment {
    private static final String KEY_ITEMS = "key_items";
    /**
     * Set in onCreateDialog, which the dialog fragment lifecycle runs before onStart reads it.
     */
    private BottomSheetBehavior behavior;
    /**
     * Assigned only by create; unlike the items, it is not part of the argument bundle.
     */
    public OnItemClickListener itemClickListener;

    public static BottomSheetList
    create(ArrayList<SheetItem> items, OnItemClickListener listener) {
        BottomSheetList bottomSheetList = new BottomSheetList();
        bottomSheetList.itemClickListener = listener;

        Bundle args = new Bundle();
        // The items travel as parcelables in the arguments, so SheetItem's parcel format decides
        // which fields the rebuilt list gets back.
        args.putParcelableArrayList(KEY_ITEMS, items);
        bottomSheetList.setArguments(args);

        return bottomSheetList;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(getContext(), R.style.BottomSheetList);

        View view = View.inflate(getContext(), R.layout.bottom_sheet, null);

        RecyclerView list = view.findViewById(R.id.list);
        // An anonymous subclass whose initializer block replaces the default divider with the
        // app's own drawable.
        list.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL) {{
            setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.categories_divider));
        }});
        // A fixed size lets the list skip re-measuring itself when the adapter contents change.
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        // Expects arguments set by create. With a null or empty list no adapter is attached and
        // the sheet shows no rows.
        ArrayList<SheetItem> items = getArguments().getParcelableArrayList(KEY_ITEMS);
        if (items != null && !items.isEmpty()) {
            list.setAdapter(new SheetAdapter(items));
        }


        dialog.setContentView(view);

        // Must follow setContentView: the dialog wraps the content in its sheet container, and the
        // behavior is read from that parent's layout params.
        behavior = BottomSheetBehavior.from((View) view.getParent());

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expanding on start makes a long list open at full height instead of the collapsed peek
        // height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private class SheetAdapter extends RecyclerView.Adapter<SheetItemViewHolder> {
        private final ArrayList<SheetItem> items;

        public SheetAdapter(ArrayList<SheetItem> items) {
            this.items = items;
        }

        @Override
        public SheetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SheetItemViewHolder
                    (LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_bottom_sheet, parent, false));
        }

        @Override
        public void onBindViewHolder(final SheetItemViewHolder holder, final int position) {
            // An icon id of 0 means no icon. For example, new SheetItem(title) passes 0, so the
            // image view is hidden instead of being given a resource.
            if (items.get(position).icon != 0) {
                holder.iconView.setImageResource(items.get(position).icon);
                ViewUtil.viewShow(holder.iconView);
            } else {
                ViewUtil.viewGone(holder.iconView);
            }

            // Visibility is set in both branches because holders are recycled and may still carry
            // the previous row's state.
            if (items.get(position).isChecked) {
                ViewUtil.viewShow(holder.checkView);
            } else {
                ViewUtil.viewGone(holder.checkView);
            }

            holder.titleView.setText(items.get(position).title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title resource id is passed, not the position, so items with the same
                    // title cannot be told apart. Position is the value captured at bind time.
                    // After the fragment is recreated the listener field is null, so the tap only
                    // closes the sheet.
                    if (itemClickListener != null) {
                        itemClickListener.onSheetItemClick(getDialog(), items.get(position).title);
                    }
                    // Runs after every tap, whether or not a listener is set.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Looks up the three row views once per inflated row. The check mark starts hidden and the
     * icon is tinted with the menu title color before any bind.
     */
    private class SheetItemViewHolder extends BaseViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final ImageView checkView;

        public SheetItemViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) findViewById(R.id.icon);
            titleView = (TextView) findViewById(R.id.title);
            checkView = (ImageView) findViewById(R.id.check);

            ViewUtil.viewGone(checkView);
            iconView.setColorFilter(getColor(R.color.nav_menu_item_title));
        }
    }

    public interface OnItemClickListener {
        void onSheetItemClick(Dialog dialog, int title);
    }

    /**
     * Icon and title are resource ids. The shorter constructors chain to the full one, with icon
     * defaulting to 0 and checked to false, so SheetItem(title, true) yields icon 0 and checked
     * true.
     */
    public static class SheetItem implements Parcelable {
        public int icon;
        public int title;
        public boolean isChecked;

        public SheetItem(int title) {
            this(0, title);
        }

        public SheetItem(int title, boolean checked) {
            this(0, title, checked);
        }

        public SheetItem(int icon, int title) {
            this(icon, title, false);
        }

        public SheetItem(int icon, int title, boolean checked) {
            this.icon = icon;
            this.title = title;
            this.isChecked = checked;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: icon, title, then the flag
         * as one byte, where nonzero means checked.
         */
        protected SheetItem(Parcel in) {
            icon = in.readInt();
            title = in.readInt();
            isChecked = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(icon);
            dest.writeInt(title);
            dest.writeByte((byte) (isChecked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SheetItem> CREATOR = new Creator<SheetItem>() {
            @Override
            public SheetItem createFromParcel(Parcel in) {
                return new SheetItem(in);
            }

            @Override
            public SheetItem[] newArray(int size) {
                return new SheetItem[size];
            }
        };
    }
}
