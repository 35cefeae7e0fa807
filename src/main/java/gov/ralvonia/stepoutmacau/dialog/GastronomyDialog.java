/*
 * Lists gastronomy recommendations for one route in the current language and opens
 * GastronomyActivity for the tapped item. onCreate inflates the layout into the root from
 * initRootView, binds views with ButterKnife, and then initData fills a RecyclerView adapter from
 * DBHelper. Each row shows a title, a subtitle, and either a drawable chosen from the item's image
 * name or a default icon.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.GastronomyRecommendation;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.view.GastronomyActivity;

import java.util.ArrayList;
import java.util.List;

public class GastronomyDialog extends BaseDialog {

    @BindView(R.id.rcv)
    RecyclerView recyclerView;

    private Adapter adapter;
    private Route route;

    public GastronomyDialog(Context context, Route route) {
        super(context);
        this.route = route;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRootView();

        View layout = getLayoutInflater().inflate(R.layout.dialog_gastronomy, layout_root, false);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout_root.addView(layout);
        // Binding has to follow inflation, because the ids are looked up inside this layout.
        // recyclerView stays null until this call.
        ButterKnife.bind(this, layout);
        initView();
        initData();
    }

    /**
     * The adapter is attached before loading, so the list exists even if the query returns
     * nothing. update then replaces the adapter's contents.
     */
    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        DBHelper dbHelper = new DBHelper(getContext());
        List<GastronomyRecommendation> items = dbHelper.getAllGastronomyRecommendation(LanguageUtils.LanguageKey, route.route_id);
        adapter.update(items);
    }

    @OnClick(R.id.btn_close)
    void done() {
        dismiss();
    }

    private void initView() {

    }


    class Adapter extends RecyclerView.Adapter<Adapter.VH>{
        private List<GastronomyRecommendation> mItems = new ArrayList<>();

        @Override
        public @NonNull
        VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
            VH vh = new VH(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            GastronomyRecommendation item = mItems.get(position);

            // A null imgUrl selects the default gastronomy icon, which is loaded through Glide.
            boolean noImgUrl = item.getItem().imgUrl == null;
            holder.mTvTitle.setText(item.getTitle());
            holder.mTvSubtitle.setText(item.getSubtitle());

            if (noImgUrl) {
                Glide.with(getContext()).load(R.drawable.icon_gastronomy).into(holder.mIvCapture);
            } else {
                // Turns an image file name into a drawable resource name, so abc.jpg becomes
                // abc_list, then looks up its id by name. getIdentifier returns 0 when no drawable
                // has that name.
                String imageName = item.getItem().imgUrl.replace(".jpg", "_list");
                int id = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
                holder.mIvCapture.setImageResource(id);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class VH extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_capture)
            ImageView mIvCapture;
            @BindView(R.id.tv_title)
            TextView mTvTitle;
            @BindView(R.id.tv_subtitle)
            TextView mTvSubtitle;

            public VH(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // getAdapterPosition is read at click time, so a tap opens the item at the
                // holder's current position, together with the dialog's route.
                itemView.setOnClickListener(view -> GastronomyActivity.start(getContext(), mItems.get(getAdapterPosition()), route));
            }
        }

        /**
         * Replaces the whole list and redraws every row. items must not be null, because addAll on
         * a null collection throws.
         */
        public void update(List<GastronomyRecommendation> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }
}
