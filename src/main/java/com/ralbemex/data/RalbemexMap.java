/*
 * Static lookup tables filled in static initializers when the class loads: email domain suffixes
 * to numeric codes, tool ids to ToolInfo entries, and main tab keys to MainConfigData. The tool
 * lookups getCurrentTool, getToolInf, getToolList and getToolIdByFragment all read the same
 * toolsInfoMap, whose insertion order sets the order of the tool list. getSubCategoryLogo resolves
 * decoration icons by reading static tables held on FragmentDecorationTallyBook.
 */
package com.ralbemex.data;

import android.text.TextUtils;

import com.gongju.dkjsq.R;
import com.ralbemex.financetool.FragmentBystage;
import com.ralbemex.financetool.FragmentCIEntry;
import com.ralbemex.financetool.FragmentCarTax;
import com.ralbemex.financetool.FragmentCarloan;
import com.ralbemex.financetool.FragmentDecorationTallyBook;
import com.ralbemex.financetool.FragmentFind;
import com.ralbemex.financetool.FragmentHouseAbility;
import com.ralbemex.financetool.FragmentHouseLoan;
import com.ralbemex.financetool.FragmentHouseLoanMoney;
import com.ralbemex.financetool.FragmentHouseLoanTotal;
import com.ralbemex.financetool.FragmentHousePrepay;
import com.ralbemex.financetool.FragmentHouseQualification;
import com.ralbemex.financetool.FragmentLoan;
import com.ralbemex.financetool.FragmentOvertax;
import com.ralbemex.financetool.FragmentP2PCompare;
import com.ralbemex.financetool.FragmentTax;
import com.ralbemex.financetool.FragmentUsercenter;
import com.ralbemex.financetool.FragmentWuXian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * class to save useful HashMap for app
 */
public final class RalbemexMap {
    /**
     * Keys include the leading "@", so a lookup has to use the suffix from "@" onward; codes run 1
     * to 8.
     */
    private static HashMap<String, Integer> supportEmailMap = new HashMap<>();

    static{
        supportEmailMap.put("@qq.com", 1);
        supportEmailMap.put("@163.com", 2);
        supportEmailMap.put("@126.com", 3);
        supportEmailMap.put("@sina.com", 4);
        supportEmailMap.put("@sohu.com", 5);
        supportEmailMap.put("@hotmail.com", 6);
        supportEmailMap.put("@189.cn", 7);
        supportEmailMap.put("@139.com", 8);
    }

    private RalbemexMap() {}

    /**
     * Hands out a copy, so callers can change the result without touching the shared table.
     */
    public static HashMap<String, Integer> getAllSupportEmailMap(){
        HashMap<String, Integer> m = new HashMap<>();
        m.putAll(supportEmailMap);
        return m;
    }

    /**
     * The instance is a LinkedHashMap, so iteration follows insertion order 1001 to 1013; ids 1010
     * to 1013 all use the main_tool_1010 icon.
     */
    private static HashMap<String, ToolInfo> toolsInfoMap = new LinkedHashMap<>();
    static {
        toolsInfoMap.put("1001", new ToolInfo("1001", FragmentHouseLoan.class, "算房贷", R.drawable.main_tool_1001));
        toolsInfoMap.put("1002", new ToolInfo("1002", FragmentCarloan.class, "算车贷", R.drawable.main_tool_1002));
        toolsInfoMap.put("1003", new ToolInfo("1003", FragmentWuXian.class, "五险一金", R.drawable.main_tool_1003));
        toolsInfoMap.put("1004", new ToolInfo("1004", FragmentCIEntry.class, "查征信", R.drawable.main_tool_1004));
        toolsInfoMap.put("1005", new ToolInfo("1005", FragmentOvertax.class, "滞纳金", R.drawable.main_tool_1005));
        toolsInfoMap.put("1006", new ToolInfo("1006", FragmentBystage.class, "算分期", R.drawable.main_tool_1006));
        toolsInfoMap.put("1007", new ToolInfo("1007", FragmentHousePrepay.class, "早还房贷", R.drawable.main_tool_1007));
        toolsInfoMap.put("1008", new ToolInfo("1008", FragmentTax.class, "买房税费", R.drawable.main_tool_1008));
        toolsInfoMap.put("1009", new ToolInfo("1009", FragmentCarTax.class, "购车税费", R.drawable.main_tool_1009));
        toolsInfoMap.put("1010", new ToolInfo("1010", FragmentP2PCompare.class, "理财收益", R.drawable.main_tool_1010));
        toolsInfoMap.put("1011", new ToolInfo("1011", FragmentHouseAbility.class, "购房能力评估", R.drawable.main_tool_1010));
        toolsInfoMap.put("1012", new ToolInfo("1012", FragmentDecorationTallyBook.class, "记装修", R.drawable.main_tool_1010));
        toolsInfoMap.put("1013", new ToolInfo("1013", FragmentHouseQualification.class, "买房资格", R.drawable.main_tool_1010));
    }
    /**
     * Null, empty and the ids 1001, 1011, 1008 and 1007 go straight to FragmentHouseLoanTotal, and
     * so does any id missing from the table; for example "1002" gives FragmentCarloan while "9999"
     * gives FragmentHouseLoanTotal.
     */
    public static Class getCurrentTool(String toolId){
        if(toolId == null || toolId.equals("") || toolId.equals("1001") || toolId.equals("1011") || toolId.equals("1008") || toolId.equals("1007"))
            return FragmentHouseLoanTotal.class;
        ToolInfo info = getToolInf(toolId);
        if(info != null)
            return info.getFclass();
        else
            return FragmentHouseLoanTotal.class;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one returns null; an unknown id
     * also returns null from the map.
     */
    public static ToolInfo getToolInf(String toolId){
        if(!TextUtils.isEmpty(toolId))
            return toolsInfoMap.get(toolId);
        else
            return null;
    }

    /**
     * Returns a new list on each call, in the table's insertion order, and skips null values.
     */
    public static ArrayList<ToolInfo> getToolList(){
        ArrayList<ToolInfo> result = new ArrayList<>();
        for(Map.Entry<String, ToolInfo> entry : toolsInfoMap.entrySet()){
            String toolId = entry.getKey();
            if(!TextUtils.isEmpty(toolId) && toolsInfoMap.get(toolId)!= null)
                result.add(toolsInfoMap.get(toolId));
        }
        return result;
    }

    /**
     * Compares Class objects by identity and returns the first matching id in list order.
     * FragmentHouseLoanTotal.class yields null because no tool entry uses it, even though
     * getCurrentTool returns that class for several ids.
     */
    public static String getToolIdByFragment(Class clazz){
        List<ToolInfo> toolList = getToolList();
        if(clazz != null && toolList != null){
            for(ToolInfo info : toolList){
                if(clazz == info.getFclass())
                    return info.getId();
            }
        }
        return null;
    }

    /**
     * main006 and main007 share the same icon and label but open different fragments.
     */
    private static HashMap<String, MainConfigData> mainConfigMap = new HashMap<>();
    static {
        mainConfigMap.put("main002", new MainConfigData(FragmentHouseLoanTotal.class, R.drawable.tab_home_img_selector, "首页"));
        mainConfigMap.put("main003", new MainConfigData(FragmentUsercenter.class, R.drawable.tab_user_img_selector, "个人中心"));
        mainConfigMap.put("main005", new MainConfigData(FragmentFind.class, R.drawable.tab_service_img_selector, "发现"));
        mainConfigMap.put("main006", new MainConfigData(FragmentLoan.class, R.drawable.tab_loan_img_selector, "贷款"));
        mainConfigMap.put("main007", new MainConfigData(FragmentHouseLoanMoney.class, R.drawable.tab_loan_img_selector, "贷款"));
    }

    /**
     * Returns null for any key not listed above.
     */
    public static MainConfigData getMainConfigDataByKey(String key){
        return mainConfigMap.get(key);
    }

    /**
     * Checks run in this order: subcategory id 0 gives the custom logo; next the id is matched in
     * the category's list from FragmentDecorationTallyBook, and that entry picks its logo by
     * selection state; next comes the per-category selected or unselected map. subCategoryData
     * must not be null, since it is read at once.
     */
    public static int getSubCategoryLogo(final DecorationSubCategoryData subCategoryData) {
        if(subCategoryData.getSubCategoryId() == 0)
            return R.drawable.dec_custom;
        List<DecorationSubCategoryData> subCategories = FragmentDecorationTallyBook.subCategoriesByCategory.get(subCategoryData.getCategoryId());
        if(subCategories != null){
            for(int i = 0; i < subCategories.size(); i++) {
                DecorationSubCategoryData subCategory = subCategories.get(i);
                if(subCategoryData.getSubCategoryId() == subCategory.getSubCategoryId()) {
                    return subCategory.getLogoId(subCategoryData.isSelected());
                }
            }
        }
        // A missing or non-positive logo triggers the fallback; unselectedLogoMap must hold
        // category 3, or unboxing its null result throws.
        Integer logo;
        if(subCategoryData.isSelected()){
            logo = FragmentDecorationTallyBook.selectedLogoMap.get(subCategoryData.getCategoryId());
        }else
            logo = FragmentDecorationTallyBook.unselectedLogoMap.get(subCategoryData.getCategoryId());
        // fall back to the unselected logo of category 3
        return (logo != null && logo > 0 ? logo : FragmentDecorationTallyBook.unselectedLogoMap.get(3));
    }

}
