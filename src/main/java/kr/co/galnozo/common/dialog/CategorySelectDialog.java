/*
 * Lists the categories from DataManager.getCategoryListExceptRecent in a vertical RecyclerView and
 * reports the id of a tapped row to the item-select listener. A button opens a nested
 * CategoryInputDialog. When that dialog registers a category, the list field is reloaded and the
 * adapter is notified, and the adapter always reads the current field. Tapping a row does not
 * close this dialog; callers use dismiss(). If the list is empty when shown, the input dialog
 * opens on top at once.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.galnozo.R;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.data.dto.CategoryDTO;
import kr.co.galnozo.data.manager.DataManager;

public class CategorySelectDialog {
    private Dialog mDialog;
    private Context mContext;
    private CategoryInputDialog categoryInputDialog;

    /**
     * The list is replaced, not edited, on refresh, so the adapter must read this field each time
     * rather than keep its own copy.
     */
    private List<CategoryDTO> listCategory;
    private DefaultEventListener<Integer> onItemSelectListener;

    private RecyclerView listView;
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created to
            // wrap the inflated row.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            final CategoryDTO categoryVO = listCategory.get(position);
            TextView textView = itemView.findViewById(R.id.textView1);
            textView.setText(categoryVO.getName());
            // The DTO is stored as the row's tag, so the click handler uses the item bound to this
            // view when tapped. A recycled view gets a new tag and listener on every bind.
            itemView.setTag(categoryVO);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDTO vo = (CategoryDTO) view.getTag();
                    // The listener is used without a null check, so setOnItemSelectListener must
                    // be called before the user can tap a row.
                    onItemSelectListener.onEvent(vo.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return listCategory.size();
        }
    };

    public CategorySelectDialog(Context context) {
        mContext = context;

        // The list is loaded once here. Later updates come only through the input dialog's OK
        // callback below.
        listCategory = DataManager.getCategoryListExceptRecent();
        categoryInputDialog = new CategoryInputDialog(mContext);
        categoryInputDialog.setOnOkClickListener(new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void event) {
                listCategory = DataManager.getCategoryListExceptRecent();
                // notifyDataSetChanged rebinds every row because the whole list object was
                // swapped.
                adapter.notifyDataSetChanged();
            }
        });

        final ViewGroup textEntryView = (ViewGroup) View.inflate(context, R.layout.dialog_category_select, null);
        Button btnNewCategory = textEntryView.findViewById(R.id.btn_newCategory);
        btnNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryInputDialog.show();
            }
        });

        listView = textEntryView.findViewById(R.id.list_category);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setView(textEntryView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    public void setOnItemSelectListener(DefaultEventListener<Integer> onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void show() {
        try {
            mDialog.show();
            // This check runs after the main dialog is shown, so the input dialog stacks above it.
            // With zero categories, the user is prompted to create one right away.
            if (listCategory.size()==0) {
                categoryInputDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like show, this ignores any exception from the dialog.
     */
    public void dismiss() {
        try {
            mDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
