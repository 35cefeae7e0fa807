/*
 * Shows a dialog of category toggles loaded from the database in the current language. Tapping a
 * toggle adds or removes its categ_id in the caller's list and recolours it. The close button
 * dismisses the dialog and hands that same list to the OK listener. onCreate fills up to eight
 * fixed LinearLayout slots in order, binding each slot to one ItemCategory through its view tag,
 * and changeState alone maps selected or unselected to colours. A RecyclerView with its own
 * adapter is also attached, holding no rows until update is called.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.GastronomyRecommendation;
import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.ItemCategory;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemCategoryDialog extends BaseDialog{
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    private List<Item> selectedItems;
    private List<ItemCategory> allItemCategories;
    private List<String> categorySelect;
    private List<Item> allItems;
    private Route route;
    private boolean isSelectAll = true;
    /**
     * categorySelect is kept by reference, not copied, so every toggle edits the caller's list
     * directly and the caller sees the changes even if no listener is set.
     */
    public ItemCategoryDialog(Context context, List<String> categorySelect) {
        super(context);
        this.categorySelect = categorySelect;
    }
    /**
     * Delegates to the first constructor, so categorySelect is set the same way, then keeps the
     * items and route.
     */
    public ItemCategoryDialog(Context context, List<String> categorySelect, List<Item> items, Route route) {
        this(context, categorySelect);
        this.allItems = items;
        this.route = route;
    }
    public OnOKClickListener getOnOKClickListener() {
        return onOKClickListener;
    }

    public void setOnOKClickListener(OnOKClickListener onOKClickListener) {
        this.onOKClickListener = onOKClickListener;
    }
    /**
     * Null by default; the close button checks for null before calling it.
     */
    OnOKClickListener onOKClickListener=null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    OnItemClickListener onItemClickListener=null;
    public interface OnOKClickListener {
        void onOKClickListener(List<String> categories);
    }
    public interface OnItemClickListener {
        void onItemClickListener(int position,String categId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before layout_root is used as the inflate parent here and as the container at the
        // end of onCreate.
        initRootView();
        // attachToRoot is false because the view is added by hand at the end, after its clicks are
        // wired.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_category, layout_root, false);
        mRecyclerView = view.findViewById(R.id.rcv);
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DBHelper dbHelper=new DBHelper(getContext());
        // Replaces the params from inflation so the content fills the root both ways.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Slots are matched to categories by index: category i goes to linearLayouts[i]. The ids
        // skip category2, so the second database category lands in the category3 slot.
        LinearLayout[] linearLayouts=new LinearLayout[]{view.findViewById(R.id.category1),
                view.findViewById(R.id.category3),
                view.findViewById(R.id.category4),
                view.findViewById(R.id.category5),
                view.findViewById(R.id.category6),
                view.findViewById(R.id.category7),
                view.findViewById(R.id.category8),
                view.findViewById(R.id.category9)};
        try{
            // Categories come back in the order DBHelper returns them, with names in the language
            // given by LanguageUtils.LanguageKey.
            List<ItemCategory> itemCategories=dbHelper.getItemCategorys(LanguageUtils.LanguageKey);
            allItemCategories =itemCategories;
            for (int i=0;i<itemCategories.size();i++){
                ItemCategory itemCategory=itemCategories.get(i);
                LinearLayout category=linearLayouts[i];
                // The category rides on the view's tag, so the one click handler reads it from v
                // rather than from the loop variable.
                category.setTag(itemCategory);
                category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemCategory itemCategory=(ItemCategory)v.getTag();
                        // Toggles membership: with ["A"], tapping A gives [], and tapping again
                        // gives ["A"]. The contains check keeps this path from adding a duplicate
                        // id.
                        if (categorySelect.contains(itemCategory.categ_id)){
                            categorySelect.remove(itemCategory.categ_id);
                        }else {
                            categorySelect.add(itemCategory.categ_id);
                        }
                        // Reads the state back from the list, so the colours always match what the
                        // list now holds.
                        boolean isSelect=categorySelect.contains(itemCategory.categ_id);
                        changeState(isSelect,v);
                    }
                });
                // Initial look comes from the ids the caller passed in.
                changeState(categorySelect.contains(itemCategory.categ_id),category);
                TextView textView=category.findViewById(R.id.text);
                textView.setText(itemCategory.name);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closes the helper on both the success and exception paths.
            dbHelper.close();
        }
        // Closing also counts as confirming: the listener gets the same list object the toggles
        // edited.
        view.findViewById(R.id.btn_close_2x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onOKClickListener!=null){
                    onOKClickListener.onOKClickListener(categorySelect);
                }
            }
        });
        layout_root.addView(view);
    }

    /**
     * Starts with an empty list, so no rows show until update supplies data.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.VH>{
        List<GastronomyRecommendation> mItems = new ArrayList<>();
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
            return new VH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VH vh, int position) {
            GastronomyRecommendation info = mItems.get(position);
            vh.mTvTitle.setText(info.getTitle());
            vh.mTvSubtitle.setText(info.getSubtitle());
            // Shows the default gastronomy drawable while the image loads and if it fails,
            // center-cropped into the capture view.
            Glide.with(getContext())
                    .load(info.getImg())
                    .placeholder(R.drawable.default_gastronomy)
                    .error(R.drawable.default_gastronomy)
                    .centerCrop()
                    .into(vh.mIvCapture);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
        /**
         * Replaces all rows with a copy of the given list's elements and redraws the whole list.
         */
        public void update(List<GastronomyRecommendation> list) {
            mItems.clear();
            mItems.addAll(list);
            notifyDataSetChanged();
        }

        class VH extends RecyclerView.ViewHolder {
            ImageView mIvCapture;
            TextView mTvTitle;
            TextView mTvSubtitle;

            public VH(View itemView) {
                super(itemView);
                mIvCapture = itemView.findViewById(R.id.iv_capture);
                mTvTitle = itemView.findViewById(R.id.tv_title);
                mTvSubtitle = itemView.findViewById(R.id.tv_subtitle);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }}
    /**
     * view must contain children with ids text and img; isSelect picks the selected colour and
     * shape_select, otherwise the plain colour and shape.
     */
    private void changeState(boolean isSelect, View view){
        TextView textView=view.findViewById(R.id.text);
        ImageView img=view.findViewById(R.id.img);
        if(isSelect){
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.category_text_color_select));
            img.setBackgroundResource(R.drawable.shape_select);
        }else{
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.category_text_color));
            img.setBackgroundResource(R.drawable.shape);
        }
    }
}
