package app.transform;

import android.view.View;

import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

/**
 * Scales a pager's items by their distance from the centre: the centred item at the maximum scale,
 * an item a page or more away at the minimum.
 */
public class PagerTransformer implements OmegaPagerRecyclerView.ItemTransformer {

    private float maxScale = 1f;
    private float minScale = 1f;

    @Override
    public void transformItem(View item, float position) {
        float scale = maxScale - (maxScale - minScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final PagerTransformer transformer = new PagerTransformer();

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public PagerTransformer build() {
            return transformer;
        }
    }
}
