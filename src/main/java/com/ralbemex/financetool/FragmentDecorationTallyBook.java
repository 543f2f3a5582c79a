/*
 * Fills three public static maps, at class load, that other code reads for logos. Categories 1 to
 * 4 each get a selected logo, an unselected logo and a list of two sub-categories, numbered 1 and
 * 2. All categories share the same sub-category drawables. The maps are mutable, so any change
 * made by a reader is seen by every other reader.
 */
package com.ralbemex.financetool;

import android.support.v4.app.Fragment;

import com.gongju.dkjsq.R;
import com.ralbemex.data.DecorationSubCategoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记装修. Holds the category and sub-category logos that RalbemexMap.getSubCategoryLogo reads.
 */
public class FragmentDecorationTallyBook extends Fragment {

    public static HashMap<Integer, List<DecorationSubCategoryData>> subCategoriesByCategory = new HashMap<>();
    public static HashMap<Integer, Integer> selectedLogoMap = new HashMap<>();
    public static HashMap<Integer, Integer> unselectedLogoMap = new HashMap<>();

    static {
        // categories 1..4: selected logo, unselected logo
        int[][] logos = {{R.drawable.main_tool_1001, R.drawable.main_tool_1002},
                {R.drawable.main_tool_1003, R.drawable.main_tool_1004},
                {R.drawable.main_tool_1005, R.drawable.main_tool_1006},
                {R.drawable.main_tool_1007, R.drawable.main_tool_1008}};
        for (int i = 0; i < logos.length; i++) {
            // Keys start at 1, so a lookup for category 0 or 5 returns null.
            int category = i + 1;
            selectedLogoMap.put(category, logos[i][0]);
            unselectedLogoMap.put(category, logos[i][1]);
            // Each category gets its own list, although the drawables in it repeat across
            // categories.
            List<DecorationSubCategoryData> subCategories = new ArrayList<>();
            subCategories.add(new DecorationSubCategoryData(category, 1, R.drawable.main_tool_1009, R.drawable.main_tool_1010));
            subCategories.add(new DecorationSubCategoryData(category, 2, R.drawable.dec_custom, R.drawable.main_tool_1010));
            subCategoriesByCategory.put(category, subCategories);
        }
    }
}
