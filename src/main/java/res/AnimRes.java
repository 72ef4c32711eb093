package res;

import com.cybenex.R;

/**
 * The app's animation resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class AnimRes {

    private AnimRes() {
    }

    public static final int fadein = R.anim.fadein;
    public static final int fadeout = R.anim.fadeout;
}
