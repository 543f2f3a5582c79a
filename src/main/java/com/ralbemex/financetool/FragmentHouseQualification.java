/*
 * Lets the user pick a city for a house purchase qualification check, then opens the question
 * screen for it. The city list comes from two local tables; when they are empty it is read from a
 * bundled JSON asset and written to the tables. onCreate also asks the server for data newer than
 * the version stored in the session, and a newer response replaces both the list and the tables.
 * Writes go through one shared single-thread executor that clears both tables, then inserts each
 * city and its path entries. The grid keeps exactly one item checked, and the next button looks up
 * that city's path record and passes it on.
 */
package com.ralbemex.financetool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.gongju.dkjsq.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.data.HouseQualifData;
import com.ralbemex.database.HouseQualifCityDao;
import com.ralbemex.database.HouseQualifLogicDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.util.ViewHolders;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentHouseQualification extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares one thread. Saves queue instead of overlapping, and one
     * save's clear-then-insert never interleaves with another's.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();
    private HouseQualifCityDao cityDataStore;
    private HouseQualifLogicDao pathDataStore;
    /**
     * Backs the adapter and is replaced as a whole by a local load or a newer server response. The
     * adapter always reads this field.
     */
    List<HouseQualifData> qualifications = new ArrayList<HouseQualifData>();
    private QualificationAdapter adapter;
    /**
     * -1 means no city is picked. The next button refuses to continue until a grid item is tapped.
     */
    private int selectedIndex = -1;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityDataStore = HouseQualifCityDao.getInstance(getActivity());
        pathDataStore = HouseQualifLogicDao.getInstance(getActivity());
        // If the server response arrives after loadQualifications, its newer list replaces the
        // local one.
        fetchQualifications();
        loadQualifications();
    }

    private void fetchQualifications(){
        String url = UserSession.getInstance(getActivity()).getHouseQualifUrl();
        HashMap<String, String> nvps = CommonParams.build(getActivity());
        // Captured as final so the callback compares against the version sent with this request.
        final int localVersion = UserSession.getInstance(getActivity()).getHouseQualifDataVersion();
        nvps.put("dataversion", localVersion+"");
        new RequestBuilder.Builder().url(url)
                .params(nvps).execute(new ResponseCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            int returnVersion = AppUtils.getJsonInt(data, "dataversion");
                            // The stored version takes whatever the server returns, even when it
                            // is not newer. With local 5 and a returned 3, the stored version
                            // becomes 3 and the data stays.
                            UserSession.getInstance(getActivity()).setHouseQualifDataVersion(returnVersion);
                            // only replace the stored data when the server has a newer version
                            if(localVersion<returnVersion){
                                JSONArray details = data.getJSONArray("detail");
                                // The TypeToken keeps the element type, so Gson builds a List of
                                // HouseQualifData from the "detail" array.
                                List<HouseQualifData> qualifDatas  = new Gson().fromJson(details.toString(),
                                        new TypeToken<List<HouseQualifData>>() {
                                        }.getType());
                                qualifications = qualifDatas;
                                saveQualifications(qualifDatas);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // Both failure paths only log, and the local data stays in use.
                        AppUtils.log("FragmentHouseQualification", "\u8d2d\u623f\u8d44\u683c\u83b7\u53d6\u5931\u8d25");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        AppUtils.log("FragmentHouseQualification", "\u8d2d\u623f\u8d44\u683c\u83b7\u53d6\u5931\u8d25");
                    }

                });
    }

    private void saveQualifications(final List<HouseQualifData> items){
        // The first call creates the dialog through AppUtils; later calls show the same instance
        // again. The save task dismisses it on the UI thread.
        if(progressDialog==null){
            progressDialog = AppUtils.createProgressDialog(getActivity());
        }else{
            progressDialog.show();
        }
        // Kept here: the fragment may have left its activity by the time the save ends.
        final Activity activity = getActivity();
        // Saves run one after another, each clearing the tables before it fills them.
        SAVE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing both tables first leaves exactly the given list stored. An empty list
                // leaves both tables empty.
                cityDataStore.deleteAll();
                pathDataStore.deleteAll();
                for(int i=0;i<items.size();i++){
                    long cityId = cityDataStore.insert(items.get(i));
                    AppUtils.log("FragmentHouseQualification", "\u57ce\u5e02\u6dfb\u52a0" + cityId);
                    // Each city's path entries are inserted right after that city's row.
                    for(int j=0;j<items.get(i).getChoosePathData().size();j++){
                        long pathId = pathDataStore.insert(items.get(i).getChoosePathData().get(j));
                        AppUtils.log("FragmentHouseQualification", "\u8def\u5f84\u6dfb\u52a0" + pathId);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void loadQualifications(){
        qualifications = readCachedQualifications();
        // A null or empty cache falls back to the asset, and the asset list is saved so later
        // starts read the tables. If the asset cannot be read, an empty list is saved.
        if(qualifications==null||qualifications.size()<=0){
            qualifications = loadAssetQualifications();
            saveQualifications(qualifications);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_qualification, null);
        InnerGridView gridView = (InnerGridView) view.findViewById(R.id.fragment_qualification_gridView);
        adapter = new QualificationAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecking every item before checking the tapped one keeps at most one checked.
                // position indexes this list because the adapter reads the same field.
                for (HouseQualifData item : qualifications) {
                    item.setCheck(false);
                }
                qualifications.get(position).setCheck(true);
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        View back = view.findViewById(R.id.header_back);
        back.setOnClickListener(this);
        // The back view is wired to finish the activity but stays hidden here.
        back.setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(R.string.house_qualification);
        title.setTextColor(getResources().getColor(R.color.white));
        view.findViewById(R.id.header_bg).setBackgroundColor(getResources().getColor(R.color.house_header_bluse));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
            case R.id.btn_next:
                if (selectedIndex == -1) {
                    Toast.makeText(getActivity(), "\u8bf7\u9009\u62e9\u57ce\u5e02\uff01", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The path record is found by the selected city name. If there is none, the tap
                // does nothing.
                HouseQualifData.ChoosePathDataBean nextInfo = pathDataStore.findByChoosePath(qualifications.get(selectedIndex).getCity());
                if (nextInfo != null) {
                    AppUtils.log("FragmentHouseQualification", nextInfo.toString());
                    Intent intent = new Intent(getContext(), HosueQualifQuestionActivity.class);
                    intent.putExtra("nextInfo", nextInfo);
                    getActivity().startActivity(intent);
                }
                break;

        }
    }

    /**
     * Every loaded item is unchecked, so a fresh screen shows no selection, matching selectedIndex
     * -1.
     */
    public List<HouseQualifData> readCachedQualifications() {
        List<HouseQualifData> qualifications = cityDataStore.getAll();
        for (HouseQualifData item : qualifications) {
            item.setCheck(false);
        }
        return qualifications;
    }

    public List<HouseQualifData> loadAssetQualifications() {
        List<HouseQualifData> qualifications = new ArrayList<HouseQualifData>();
        try {
            // Any failure, such as a missing file or bad JSON, is caught and an empty list is
            // returned. The asset's version is only logged and never stored in the session.
            InputStream is = getActivity().getAssets().open("houseabilitydata.json", AssetManager.ACCESS_BUFFER);
            String jsonStr = AppUtils.readStream(is);
            JSONObject obj = new JSONObject(jsonStr);
            JSONObject data = obj.getJSONObject("data");
            int dataVersion = AppUtils.getJsonInt(data, "dataversion");
            AppUtils.log("FragmentHouseQualification", "dataversion=" + dataVersion);
            JSONArray details = data.getJSONArray("detail");
            qualifications = new Gson().fromJson(details.toString(),
                    new TypeToken<List<HouseQualifData>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qualifications;
    }

    /**
     * Every method reads the qualifications field at call time, so a replaced list shows on the
     * next notifyDataSetChanged.
     */
    class QualificationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return qualifications.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is offered for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_house_qualification, null);
            }
            CheckBox item = (CheckBox) ViewHolders.get(convertView, R.id.check_title);
            // Text and checked state are set on every call, so a reused row shows its current
            // item.
            item.setText(qualifications.get(position).getCity());
            item.setChecked(qualifications.get(position).isCheck());
            return convertView;
        }
    }
}
