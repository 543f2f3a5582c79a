/*
 * Shows one single-choice question taken from a ChoosePathDataBean in the fragment arguments and
 * reports "prefix-index" for the chosen answer to an OnCommitListener. parseChoices splits the
 * bean's title string into the question text, a path prefix and one bean per answer. The isOver
 * flag on each answer bean marks the current selection for ChoiceAdapter. The caller must supply
 * arguments holding the bean under stepDataTag and a pageId, and must set the listener before the
 * user commits.
 */
package com.ralbemex.financetool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gongju.dkjsq.R;
import com.ralbemex.adapter.ChoiceAdapter;
import com.ralbemex.data.HouseQualifData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.ui.InnerListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class QuestionFragment extends Fragment implements View.OnClickListener{
    /**
     * Key under which the question's Parcelable bean is stored in the arguments Bundle.
     */
    public static String stepDataTag = "tag_fragment_stepdata";
    private HouseQualifData.ChoosePathDataBean currentBean;
    private ArrayList<HouseQualifData.ChoosePathDataBean> beans = new ArrayList<>();
    private LinkedHashMap<String,String> choices;
    private String questionTitle,pathPrefix;
    /**
     * -1 means no answer is chosen yet; otherwise it is the position in beans.
     */
    private int selectedIndex=-1;
    /**
     * Zero-based; the title shows it plus one, so page 0 is labelled "1.".
     */
    private int pageId;
    private TextView titleText;
    private InnerListView listView;
    ChoiceAdapter adapter;
    interface OnCommitListener {
        public void onCommit(String result);
    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.listener = listener;
    }
    OnCommitListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing happens in onCreate, before onCreateView, so the title and the answer beans are
        // ready when the list is built.
        currentBean = getArguments().getParcelable(stepDataTag);
        pageId= getArguments().getInt("pageId");
        AppUtils.log("QuestionFragment", "qeactivity->qeactivity--fragment==" + currentBean.toString());
        parseChoices(currentBean);
    }
    /**
     * Expects "prefix-title#label-note|label-note|…". For example "Q3-Income?#A-low|B-high" gives
     * prefix "Q3", title "Income?", and two beans with nextIitle "A" and "B" and notes "low" and
     * "high".
     */
    private void parseChoices(HouseQualifData.ChoosePathDataBean pathData) {
        String title = pathData.getNextIitle();
        String[] titleSplit = title.split("#");
        questionTitle=titleSplit[0].split("-")[1];
        pathPrefix =titleSplit[0].split("-")[0];
        String[] choices = titleSplit[1].split("\\|");
        this.choices= new LinkedHashMap<String,String>();
        for(int index=0;index<choices.length;index++){
            String[] result = choices[index].split("-");
            HouseQualifData.ChoosePathDataBean bean = new HouseQualifData.ChoosePathDataBean();
            bean.setNextIitle(result[0]);
            bean.setNote(result[1]);
            bean.setIsOver(false);
            beans.add(bean);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_question,null);
        titleText= (TextView) rootView.findViewById(R.id.tv_question_title);
        rootView.findViewById(R.id.btn_question_commit).setOnClickListener(this);
        listView = (InnerListView) rootView.findViewById(R.id.list_question);
        titleText.setText((pageId+1)+"."+questionTitle);
         adapter=new ChoiceAdapter(getActivity(),beans,null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every bean is cleared before the tapped one is set, so at most one answer is
                // marked at a time.
                for(HouseQualifData.ChoosePathDataBean b:beans)
                    b.setIsOver(false);
           beans.get(position).setIsOver(true);
                selectedIndex=position;
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_question_commit:
                // Sends the prefix and the zero-based index. For example, prefix "Q3" with the
                // third row chosen sends "Q3-2".
                if(selectedIndex!=-1)
                listener.onCommit(pathPrefix +"-"+ selectedIndex);
                else
                    Toast.makeText(getActivity(),R.string.house_note,Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
