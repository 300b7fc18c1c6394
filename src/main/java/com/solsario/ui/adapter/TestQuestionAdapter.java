/*
 * Lists test questions, each with a number, its text and two to five radio options, and keeps each
 * question's chosen option in its TestQuestionEntity. list and entity are static, so every
 * instance reads and writes the same question list and the same current entity. When the user
 * picks an option, the listener matches the button text against that question's options, stores
 * 1–5 or 0 in optionSelect, and calls upadateListView, which redraws every row. getView then
 * checks the stored option again with the listener detached.
 */
package com.solsario.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsario.DB.entity.TestQuestionEntity;
import com.solsario.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("all")
public class TestQuestionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared by every instance and overwritten by both the constructor and upadateListView, so
     * creating a second adapter changes what the first one shows.
     */
    static public List<TestQuestionEntity> list;
    /**
     * Set to the row being bound at the start of each getView and valid only during that call.
     */
    private static TestQuestionEntity entity = null;
    public TestQuestionAdapter(Context context,List<TestQuestionEntity> data){
        this.mContext = context;
        this.list = data;
    }

    /**
     * Swaps the shared list and triggers a rebind of the visible rows; the option listener calls
     * it after each pick.
     */
    public void upadateListView(List<TestQuestionEntity> list){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        entity = list.get(position);
        final ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_activity_test_question,null);
            holder = new ViewHolder();
            holder.tv_test_id = (TextView) convertView.findViewById(R.id.tv_test_id);
            holder.tv_test_main = (TextView) convertView.findViewById(R.id.tv_test_main);

            holder.rg_test_option = (RadioGroup) convertView.findViewById(R.id.rg_test_option);
            holder.rd_test_option1 = (RadioButton) convertView.findViewById(R.id.rd_test_option1);
            holder.rd_test_option2 = (RadioButton) convertView.findViewById(R.id.rd_test_option2);
            holder.rd_test_option3 = (RadioButton) convertView.findViewById(R.id.rd_test_option3);
            holder.rd_test_option4 = (RadioButton)convertView.findViewById(R.id.rd_test_option4);
            holder.rd_test_option5 = (RadioButton)convertView.findViewById(R.id.rd_test_option5);
            convertView.setTag(holder);
            // The group tag is set only when the row is first inflated, so it holds the entity of
            // the first question bound to that view.
            holder.rg_test_option.setTag(entity);
        }else {
            holder = (ViewHolder) convertView.getTag();
            holder.rg_test_option.getTag();
        }

        holder.tv_test_id.setText(String.valueOf(entity.getQuestionId()));
        holder.tv_test_main.setText("、"+entity.getQuestionMain());
        holder.rd_test_option1.setText(entity.getOption1());
        holder.rd_test_option2.setText(entity.getOption2());
        // Options 3–5 are shown first and then hidden by the checks below, because a reused row
        // may have hidden them for an earlier question.
        holder.rd_test_option3.setVisibility(View.VISIBLE);
        holder.rd_test_option4.setVisibility(View.VISIBLE);
        holder.rd_test_option5.setVisibility(View.VISIBLE);
        // An empty option hides itself and every later option, so if option3 is empty only options
        // 1 and 2 show, even when option4 is filled. Options 3–5 must each be non-null because
        // equals is called on them.
        if(entity.getOption3().equals("")){
            holder.rd_test_option3.setVisibility(View.GONE);
            holder.rd_test_option4.setVisibility(View.GONE);
            holder.rd_test_option5.setVisibility(View.GONE);
        }else {
            holder.rd_test_option3.setText(entity.getOption3());
        }
        if(entity.getOption4().equals("")){
            holder.rd_test_option4.setVisibility(View.GONE);
            holder.rd_test_option5.setVisibility(View.GONE);
        }else {
            holder.rd_test_option4.setText(entity.getOption4());
        }
        if(entity.getOption5().equals("")){
            holder.rd_test_option5.setVisibility(View.GONE);
        }else {
            holder.rd_test_option5.setText(entity.getOption5());
        }
        //判断当前item中选项的情况，选中哪一个就把哪一个的RadioButton设置为true，其余的为false
        int select = entity.getOptionSelect();
        // Checking one button lets the RadioGroup clear the others. 0 and any value outside 1–5
        // clear all five explicitly. The previous bind's listener is removed first, so these calls
        // store nothing.
        holder.rg_test_option.setOnCheckedChangeListener(null);
        switch (select){
            case 1:
                holder.rd_test_option1.setChecked(true);
                break;
            case 2:
                holder.rd_test_option2.setChecked(true);
                break;
            case 3:
                holder.rd_test_option3.setChecked(true);
                break;
            case 4:
                holder.rd_test_option4.setChecked(true);
                break;
            case 5:
                holder.rd_test_option5.setChecked(true);
                break;
            case 0:
                holder.rd_test_option1.setChecked(false);
                holder.rd_test_option2.setChecked(false);
                holder.rd_test_option3.setChecked(false);
                holder.rd_test_option4.setChecked(false);
                holder.rd_test_option5.setChecked(false);
                break;
            default:
                holder.rd_test_option1.setChecked(false);
                holder.rd_test_option2.setChecked(false);
                holder.rd_test_option3.setChecked(false);
                holder.rd_test_option4.setChecked(false);
                holder.rd_test_option5.setChecked(false);
                break;
        }
        //设置选择的监听器
        holder.rg_test_option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                System.out.println("选择了Id="+checkedId);
                System.out.println("group.getCheckedRadioButtonId()="+group.getCheckedRadioButtonId());
                // Reads the picked button's label, because the choice is stored by matching text,
                // not by button id.
                RadioButton rbtn = (RadioButton)group.findViewById(checkedId);
                String str = rbtn.getText().toString();

                List<TestQuestionEntity> ls = new ArrayList<TestQuestionEntity>();
                for (TestQuestionEntity e1:list) {
                    // Assumes questionIds run from 1 in list order; for example, the row at
                    // position 2 updates the entity whose questionId is 3.
                    if(e1.getQuestionId() == position+1){
                        // Options are compared in order 1 to 5 and the first equal text wins, so
                        // if option2 and option4 both read "Yes", picking either stores 2; text
                        // that matches no option stores 0.
                        if(str.equals(e1.getOption1())){
                            e1.setOptionSelect(1);
                        }else if(str.equals(e1.getOption2())){
                            e1.setOptionSelect(2);
                        }else if(str.equals(e1.getOption3())){
                            e1.setOptionSelect(3);
                        }else if(str.equals(e1.getOption4())){
                            e1.setOptionSelect(4);
                        }else if(str.equals(e1.getOption5())){
                            e1.setOptionSelect(5);
                        }else{
                            e1.setOptionSelect(0);
                        }

                    }
                    // Every entity is copied into the new list whether or not it changed, so the
                    // list keeps the same order and size.
                    ls.add(e1);
                }

                // Rebinding after the change runs the switch above again, so the checked button
                // always matches optionSelect.
                upadateListView(ls);
            }
        });
        return convertView;
    }
    class ViewHolder {
        TextView tv_test_id;
        TextView tv_test_main;
        //选项信息
        RadioGroup rg_test_option;//选项
        RadioButton rd_test_option1,rd_test_option2,rd_test_option3,rd_test_option4,rd_test_option5;
    }
}
