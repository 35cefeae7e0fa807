/*
 * Dialog that lets the user toggle item categories on and off. onCreate loads the categories for
 * the current language and binds them by index to eight fixed layouts. Each click adds or removes
 * the category id in categorySelect, the list passed in by the caller, and recolours that layout.
 * The close button dismisses the dialog, then hands the same list to the OK listener.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.ItemCategory;

import java.util.List;

public class ItemCategoryDialog extends MyDialog {

    /**
     * Caller-owned list of selected category ids that clicks change in place, so it must be
     * non-null and mutable.
     */
    List<String> categorySelect = null;
    /**
     * Called with the selection when the close button is pressed; it may stay null.
     */
    OnOKClickListener onOKClickListener = null;
    OnItemClickListener onItemClickListener = null;

    public ItemCategoryDialog(Context context, List<String> categorySelect) {
        super(context);
        this.categorySelect = categorySelect;
    }

    public OnOKClickListener getOnOKClickListener() {
        return onOKClickListener;
    }

    public void setOnOKClickListener(OnOKClickListener onOKClickListener) {
        this.onOKClickListener = onOKClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRootView();
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_category, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout category1 = (LinearLayout) view.findViewById(R.id.category1);
        LinearLayout category2 = (LinearLayout) view.findViewById(R.id.category2);
        LinearLayout category3 = (LinearLayout) view.findViewById(R.id.category3);
        LinearLayout category4 = (LinearLayout) view.findViewById(R.id.category4);

        LinearLayout category5 = (LinearLayout) view.findViewById(R.id.category5);
        LinearLayout category6 = (LinearLayout) view.findViewById(R.id.category6);
        LinearLayout category7 = (LinearLayout) view.findViewById(R.id.category7);
        LinearLayout category8 = (LinearLayout) view.findViewById(R.id.category8);

        // Category i from the database goes to layouts[i], so only the first eight categories can
        // be shown. Slots without a category keep their layout defaults and get no click listener.
        LinearLayout[] layouts = new LinearLayout[]{category1, category2, category3, category4, category5, category6, category7, category8};

        DBHelper dbHelper = new DBHelper(getContext());
        // Any exception while loading or binding is printed and stops binding; the helper is
        // closed in finally either way.
        try {
            List<ItemCategory> itemCategorys = dbHelper.getItemCategorys(LanguageUtils.LanguageKey);
            for (int i = 0; i < itemCategorys.size(); i++) {
                final ItemCategory itemCategory = itemCategorys.get(i);
                final LinearLayout linearLayout = layouts[i];
                // The category is stored as the tag, so the listener reads it from the clicked
                // view.
                linearLayout.setTag(itemCategory);
                linearLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemCategory itemCategory = (ItemCategory) view.getTag();
                        // Toggles membership: a second click on the same category removes its id
                        // again.
                        if (categorySelect.contains(itemCategory.categ_id)) {
                            categorySelect.remove(itemCategory.categ_id);
                        } else {
                            categorySelect.add(itemCategory.categ_id);
                        }

                        TextView textView = (TextView) view.findViewById(R.id.text);
                        ImageView img = (ImageView) view.findViewById(R.id.img);
                        // Selected categories use the select colour and the shape_select
                        // background; others use the normal colour and shape.
                        if (categorySelect.contains(itemCategory.categ_id)) {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.category_text_color_select));
                            img.setBackgroundResource(R.drawable.shape_select);
                        } else {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.category_text_color));
                            img.setBackgroundResource(R.drawable.shape);
                        }
                    }
                });

                TextView textView = (TextView) linearLayout.findViewById(R.id.text);
                ImageView img = (ImageView) linearLayout.findViewById(R.id.img);
                // The initial look mirrors the click handler, so categories the caller preselected
                // show as selected.
                if (categorySelect.contains(itemCategory.categ_id)) {
                    textView.setTextColor(getContext().getResources().getColor(R.color.category_text_color_select));
                    img.setBackgroundResource(R.drawable.shape_select);
                } else {
                    textView.setTextColor(getContext().getResources().getColor(R.color.category_text_color));
                    img.setBackgroundResource(R.drawable.shape);
                }
                textView.setText(itemCategory.name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }

        View mExitBtn = view.findViewById(R.id.btn_close_2x);
        mExitBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then reports the final selection, which is the same list object
                // the caller passed in.
                ItemCategoryDialog.this.dismiss();
                if (onOKClickListener != null) {
                    onOKClickListener.onOKClickListener(categorySelect);
                }
            }
        });

        rootlinearLayout.addView(view);
    }

    public interface OnOKClickListener {
        void onOKClickListener(List<String> categorys);
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, String categoryId);
    }
}
