/*
 * Fills the bottom filter menu. Each child of the menuFiltersContent group is matched by its tag
 * to one black-and-white filter. The matched child gets that filter's thumbnail from the activity
 * as a rounded image above its text, and on click it calls the activity's handler for that filter.
 * onCreateView does this once on the freshly inflated layout. The public no-argument updateMenu
 * repeats it on the layout already placed in the activity, so it can be called again at any time
 * while the fragment is attached.
 */
package br.com.jalsavex.photo.blackwhite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

public class FragmentMenuInferior extends Fragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_menu_options, container, false);
        final EditionActivity activity = (EditionActivity) getActivity();
        if(activity != null){
            updateMenu(activity, root);
        }
        return root;
    }

    /**
     * Looks up the menu through the activity's view tree, so it does nothing while the fragment is
     * detached or while R.id.menuRoot is absent from the layout.
     */
    public void updateMenu(){
        EditionActivity ac = (EditionActivity) getActivity();
        if(ac != null){
            View root = ac.findViewById(R.id.menuRoot);
            if(root != null){
                updateMenu(ac, root);
            }
        }
    }

    public void updateMenu(final EditionActivity ac, View root){
        if(ac != null){
            ViewGroup menu = root.findViewById(R.id.menuFiltersContent);
            int count = menu.getChildCount();
            // A view holds only one click listener, so running this again replaces the listeners
            // set on an earlier pass.
            for (int i = 0; i < count; i++) {
                // Every child is cast to AppCompatTextView and its tag is read with toString, so
                // each child must be of that type and carry a non-null tag, or this throws.
                final AppCompatTextView oChild = (AppCompatTextView) menu.getChildAt(i);
                String strTAG = oChild.getTag().toString();
                Bitmap oDrawable = null;
                // Tags are compared exactly, case included; each branch pairs one thumbnail getter
                // with the matching activity handler.
                if (strTAG.equals("BLACK_WHITE")) {
                    oDrawable = ac.getScaledThumbBlackWhite();
                    oChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.evtDarkFilter(v);
                        }
                    });
                } else if (strTAG.equals("OLD_PHOTO")) {
                    oDrawable = ac.getScaledThumbOldPhoto();
                    oChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.evtOldPhoto(v);
                        }
                    });
                } else if (strTAG.equals("BLACK_WHITE_EMBOSS")) {
                    oDrawable = ac.getScaledThumbBlackWhiteEmboss();
                    oChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.evtBlackWhiteEmboss(v);
                        }
                    });
                } else if (strTAG.equals("DRAMATIC_BLACK_WHITE")) {
                    oDrawable = ac.getScaledThumbDramaticBlackWhite();
                    oChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.evtDramaticBlackWhite(v);
                        }
                    });
                } else if (strTAG.equals("BLACK_WHITE_COLOR_MIX")) {
                    oDrawable = ac.getScaledThumbBlackWhiteColorMix();
                    oChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.evtBlackWhiteColorMix(v);
                        }
                    });
                } else if (strTAG.equals("BLACK_WHITE_COLOR_MIX_VIGNETTE")) {
                    oDrawable = ac.getScaledThumbBlackWhiteColorMixVignette();
                    oChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ac.evtBlackWhiteColorMixVignette(v);
                        }
                    });
                }
                // A null thumbnail, or a tag that matches no branch, leaves the child's current
                // drawable as it is; a matched child still gets its click listener.
                if(oDrawable != null){
                    RoundedBitmapDrawable oImg = RoundedBitmapDrawableFactory.create(getResources(), oDrawable);
                    // The radius is the width divided by 15 in integer division: 150 px gives 10,
                    // and 100 px gives 6.
                    oImg.setCornerRadius(oDrawable.getWidth()/15);
                    // Placed in the top slot, so the image sits above the label, sized to the
                    // drawable's own bounds.
                    oChild.setCompoundDrawablesWithIntrinsicBounds(null, oImg, null, null);
                }
                else{
                    System.out.println("FragmentMenuInferior.updateMenu evitando crash");
                }
            }
        }
    }
}
