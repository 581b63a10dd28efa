/*
 * Adapter for gallery images that also carries paging state for its caller: the page number,
 * starting at 1, and a flag for the last page. Each row is a resource_item, and on bind its image
 * view is filled by loading the item's image URL through ImageLoader.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.common.AppAdapter;
import app.image.loader.ImageLoader;

import base.RecyclerAdapter;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.ui.model.ResourceModel;

/**
 * The gallery's images, loaded a page at a time: the page last asked for (from 1) and whether
 * the last page has been reached.
 */
public final class ResourceAdapter extends AppAdapter<ResourceModel> {

    /**
     * Starts at 1, and only setPage changes it.
     */
    private int page = 1;
    private boolean noMore;

    public ResourceAdapter(Context context) {
        super(context);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @NonNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResourceViewHolder();
    }

    public final class ResourceViewHolder extends RecyclerAdapter<?>.ViewHolder {

        private final ImageView imageView;

        public ResourceViewHolder() {
            super(R.layout.resource_item);
            imageView = findViewById(R.id.iv_resource_image);
        }

        @Override
        public void onBind(int position) {
            // Loading on each bind replaces any earlier request for a recycled view, so a reused
            // row shows its new item's image.
            ImageLoader.with(getContext())
                    .load(getItem(position).getImageUrl())
                    .into(imageView);
        }
    }
}
