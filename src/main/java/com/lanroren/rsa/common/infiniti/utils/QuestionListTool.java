/*
 * Renders a branching questionnaire into a ViewGroup, one question view at a time, starting from
 * the first question in the list. Each option button names a next id: clicking it records the
 * option value as the question's result, hides and resets every question reachable below the
 * clicked one, then either shows the next question or reports the id through
 * ICallBack.onQuestionStop when no question has that id. Hidden questions are answered
 * automatically with their first option and skipped over. Inflated views and their buttons are
 * cached per Question in two maps, so a question shown again reuses its view and keeps its
 * position.
 */
package com.lanroren.rsa.common.infiniti.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.component.RSAButton;
import com.zalroria.rsa.models.Option;
import com.zalroria.rsa.models.Question;
import com.zalroria.rsa.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QuestionListTool {

    /**
     * The same list passed in; answers are written into these Question objects, and getResult
     * hands it back.
     */
    private List<Question> mQuestions;
    private ViewGroup mViewGroup;
    private Context mContext;
    /**
     * Buttons of each shown question in option order, used to restyle siblings on a click and
     * reset them when the question is cleared.
     */
    private Map<Question, List<RSAQuestionButton>> questionButtonMap = new HashMap<Question, List<RSAQuestionButton>>();

    /**
     * One inflated view per question that has been shown; hiding sets GONE instead of removing, so
     * re-showing keeps the original position in the parent.
     */
    private Map<Question, View> questionViewMap = new HashMap<Question, View>();

    private ICallBack mCallBack;

    public QuestionListTool(List<Question> questions, ViewGroup viewGroup, Context context, ICallBack callBack) {
        mViewGroup = viewGroup;
        mQuestions = questions;
        mContext = context;
        mCallBack = callBack;


        // questions.get(0) throws on an empty list, so at least one question is required.
        inflater(this.mViewGroup, questions.get(0));
    }

    /**
     * Cleared questions carry a null result, so only the answered path has values.
     */
    public List<Question> getResult() {

        return this.mQuestions;
    }

    /**
     * Exact, case-sensitive id match, as in getQuestion; if no question matches, nothing is shown.
     */
    private void inflater(ViewGroup viewGroup, String questionId) {
        for (Question question : mQuestions) {
            if (questionId.equals(question.getId())) {
                inflater(viewGroup, question);
                break;
            }
        }
    }

    /**
     * Disable Views
     *
     * @param views
     */
    public void disable(View[] views) {
        // Each view is disabled in place; a null entry would throw.
        for (View view : views) {
            view.setEnabled(false);
        }
    }


    /**
     * Change Icons when Click Button
     *
     * @param button
     * @param state
     */
    private void changeState(RSAQuestionButton button, String state) {
        // Restyles by drawable name derived from the button's icon, e.g. icon "opt_yes_default"
        // with state "selected" looks up "opt_yes_selected".
        String icon = button.getIcon();
        int drawableId = this.getIcon(icon, state);
        // 0 means no drawable of that name exists, and the current background is kept.
        if (drawableId != 0) {
            button.setBackgroundDrawable(mContext.getResources().getDrawable(drawableId));
        }

    }

    private int getIcon(String icon, String state) {
        // replaces the last "_"-separated part of the icon name with the state
        String iconId = icon.replaceAll("[^_]+$", state);
        return getIconID(iconId);
    }

    private int getIconID(String icon) {

        // getIdentifier returns 0 when the name is unknown; callers use that to skip setting a
        // background.
        return mContext.getResources().getIdentifier(icon, "drawable", DeviceUtils.getPackageName(mContext));
    }


    /**
     * Exact, case-sensitive match, as in inflater(ViewGroup, String); returns null when no id
     * matches.
     */
    private Question getQuestion(List<Question> questions, String questionId) {
        for (Question question : questions) {
            if (question.getId().equals(questionId)) {
                return question;
            }
        }
        return null;
    }

    /**
     * Collects every question reachable downstream of mainQuestion, depth first, following only
     * option targets shaped like "12Q3" that name a question in the list. Other targets end that
     * branch. The recursion has no visited set, so the question graph must not loop.
     */
    private List<Question> clearQuestions(List<Question> questions, Question mainQuestion) {
        List<Question> clearQuestionList = new LinkedList<Question>();
        List<Option> options = mainQuestion.getOptions();
        for (Option option : options) {

            Question question = getQuestion(questions, option.getNext());
            if (option.getNext().matches("\\d+Q\\d+") && question != null) {
                clearQuestionList.add(question);
                clearQuestionList.addAll(clearQuestions(questions, question));
            }
        }
        return clearQuestionList;
    }

    /**
     * Every listed question has its result nulled, but only questions already shown are hidden and
     * have their buttons restyled to the "default" icon with white text.
     */
    private void clearQuestionView(ViewGroup viewGroup,
                                   List<Question> clearQuestionList) {
        for (Question clearQuestion : clearQuestionList) {
            clearQuestion.setResult(null);

            if (questionViewMap.containsKey(clearQuestion)) {
                questionViewMap.get(clearQuestion).setVisibility(View.GONE);
                List<RSAQuestionButton> buttons = questionButtonMap.get(clearQuestion);
                for (RSAQuestionButton btn : buttons) {

                    this.changeState(btn, "default");
                    btn.setTextColor(Color.WHITE);

                }

            }
        }


    }

    /**
     * Entry point for showing a question; a hidden question is answered and skipped, others are
     * shown via showView.
     */
    private void inflater(ViewGroup viewGroup, Question question) {

        // The three sizes come from the display each time a question is shown.
        final int HORIZONTAL_VIEW_WIDTH = (int) getButtonWidth()[0];
        final int VERTICAL_VIEW_WIDTH = (int) getButtonWidth()[1];
        final int HEIGHT = (int) getButtonWidth()[2];


        boolean isHidden = question.isHidden();
        if (isHidden) {
            // A hidden question must have at least one option; its first option supplies both the
            // result and the next id.
            Option tempHiddenOption = question.getOptions().get(0);
            String nextId = tempHiddenOption.getNext();
            question.setResult(tempHiddenOption.getValue());

            // Clearing downstream before moving on keeps answers from an earlier branch from
            // surviving a changed path.
            List<Question> list = this.clearQuestions(mQuestions, question);
            this.clearQuestionView(viewGroup, list);

            // An unmatched next id ends the chain here; a matched one is shown, and if that too is
            // hidden the recursion continues.
            if (this.getQuestion(mQuestions, nextId) == null) {
                mCallBack.onQuestionStop(mQuestions, nextId);

            } else {
                inflater(viewGroup, tempHiddenOption.getNext());
            }


        } else {
            showView(viewGroup, question, HORIZONTAL_VIEW_WIDTH, VERTICAL_VIEW_WIDTH, HEIGHT);

        }
    }


    /**
     * Count the width of buttons
     *
     * @return horizontal button width, vertical button width and button height
     */
    private float[] getButtonWidth() {
        float[] num = new float[3];

        // mContext must be an Activity or this cast throws.
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // For a 1080-pixel-wide display: horizontal width 1080 / 2.5 = 432, height 1080 / 8 = 135;
        // int division truncates, so 1084 also gives 135.
        final float horizontalWidth = (float) (display.getWidth() / 2.5);
        // Vertical buttons span the display width minus a resolution-scaled amount computed by
        // RSAUtils.
        final float verticalWidth = display.getWidth() - RSAUtils.getDifferentResolutionXY(mContext, 80);
        final float height = display.getWidth() / 8;

        num[0] = horizontalWidth;
        num[1] = verticalWidth;
        num[2] = height;
        return num;
    }

    private void showView(final ViewGroup parentView, final Question question, final int HORIZONTAL_VIEW_WIDTH, final int VERTICAL_VIEW_WIDTH, final int HEIGHT) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A question already built is only made visible again; its buttons keep whatever styling
        // they were last given.
        if (questionViewMap.containsKey(question)) {
            questionViewMap.get(question).setVisibility(View.VISIBLE);

        } else {

            View questionView = inflater.inflate(R.layout.question, null);

            questionViewMap.put(question, questionView);

            TextView textViewQuestion = (TextView) questionView.findViewById(R.id.TextViewQuestion);
            textViewQuestion.setText(question.getQuestion());
            LinearLayout linearLayout = (LinearLayout) questionView.findViewById(R.id.QuestionOptions);


            List<Option> options = question.getOptions();
            LinearLayout.LayoutParams layoutParams;
            int optionCount = 0;
            final int optionSize = options.size();

            boolean isHorizontal = true;
            // More than two options stack vertically with wide buttons; one or two sit side by
            // side at the narrower width.
            if (optionSize > 2) {
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                layoutParams = new LinearLayout.LayoutParams(VERTICAL_VIEW_WIDTH, HEIGHT);
                layoutParams.setMargins(20, 15, 20, 15); // margin
                isHorizontal = false;
            } else {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams = new LinearLayout.LayoutParams(HORIZONTAL_VIEW_WIDTH, HEIGHT);
                layoutParams.setMargins(0, 20, 40, 20); // margin
            }


            for (int i = 0; i < optionSize; i++) {
                optionCount++;

                final Option option = options.get(i);

                // Each button keeps its option's icon, next id, value and title.
                final RSAQuestionButton optionBtnButton = new RSAQuestionButton(mContext, option.getIcon(), option.getNext(), option.getValue(), option.getTitle());

                optionBtnButton.setBackgroundResource(R.drawable.border_corner);

                optionBtnButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Downstream questions are cleared before this question's result is set;
                        // clearQuestions starts from the option targets, so the clicked question
                        // itself is never in that list.
                        List<Question> clearQuestionList = QuestionListTool.this.clearQuestions(mQuestions, question);
                        QuestionListTool.this.clearQuestionView(parentView, clearQuestionList);

                        question.setResult(option.getValue());
                        List<RSAQuestionButton> questionButtons = questionButtonMap.get(question);
                        // change all buttons to default state (except the clicked): to change question option
                        for (RSAQuestionButton button : questionButtons) {
                            // Siblings switch to their "black" icon with black text, and the
                            // clicked one to its "selected" icon with white text, so exactly one
                            // option looks chosen.
                            if (button != optionBtnButton) {
                                //set black border
                                QuestionListTool.this.changeState(button, "black");

                                button.setTextColor(Color.BLACK);
                                button.setBackgroundResource(R.drawable.border_corner);
                            } else {
                                //set select-border
                                QuestionListTool.this.changeState(button, "selected");
                                optionBtnButton.setBackgroundResource(R.drawable.border_select_option);
                                button.setTextColor(Color.WHITE);
                            }
                        }
                        // onQuestionStart fires on each click on the first question in the list,
                        // including changed answers.
                        if(mQuestions.indexOf(question) == 0)
                        {
                            mCallBack.onQuestionStart();
                        }

                        // The stop callback and inflater below match the id the same way, so an
                        // id either stops the chain or shows its question.
                        if (QuestionListTool.this.getQuestion(mQuestions, option.getNext()) == null) {
                            mCallBack.onQuestionStop(mQuestions, option.getNext());
                        }

                        // When no question matched above, this call finds nothing and shows
                        // nothing.
                        QuestionListTool.this.inflater(parentView, option.getNext());


                    }
                });

                // In a horizontal row, e.g. two options, the first gets margins 0, 20, 40, 20 and
                // the last gets none, so no gap trails the row.
                if (!(optionCount == optionSize && isHorizontal)) {
                    linearLayout.addView(optionBtnButton, layoutParams);
                } else {
                    // last button of a horizontal row gets no margin
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(HORIZONTAL_VIEW_WIDTH, HEIGHT);
                    layoutParams2.setMargins(0, 0, 0, 0); // margin
                    linearLayout.addView(optionBtnButton, layoutParams2);
                }

                // buttons logic change
                if (questionButtonMap.get(question) == null) {
                    List<RSAQuestionButton> questionButtons = new ArrayList<RSAQuestionButton>();
                    questionButtons.add(optionBtnButton);
                    questionButtonMap.put(question, questionButtons);
                } else {

                    questionButtonMap.get(question).add(optionBtnButton);
                }

            }
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0, 0, 0, 0); // margin
            // New question views are appended at the end of parentView, so questions appear in the
            // order first shown, full parent width.
            parentView.addView(questionView, layoutParams2);

        }


    }

    /**
     * Inner, not static, so the constructor can call getIconID on the enclosing tool.
     */
    class RSAQuestionButton extends RSAButton {
        private String mIcon;
        private String mNext;
        private String mValue;
        private String mTitle;

        public RSAQuestionButton(Context context, String icon, String nextQuestionId, String optionValue, String title) {
            super(context);
            mNext = nextQuestionId;
            mIcon = icon;
            mValue = optionValue;
            mTitle = title;
            this.setTypeface( ResourcesCompat.getFont(context, R.font.infiniti_brand_bold));
            // getIconID returns 0 for an unknown icon name; the button then keeps its background.
            int drawableId = getIconID(icon);
            if (drawableId != 0) {
                this.setBackgroundDrawable(context.getResources().getDrawable(drawableId));
            }
            this.setTextColor(Color.BLACK);
            this.setTextSize(14);
            this.setText(title);
        }

        public String getIcon() {
            return mIcon;
        }

        public void setIcon(String icon) {
            mIcon = icon;
        }

        public String getNext() {
            return mNext;
        }

        public void setNext(String next) {
            mNext = next;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

    }

    /**
     * Callbacks from option clicks and hidden-question handling; onQuestionStop receives the whole
     * list and the next id that matched no question, and can fire more than once as answers
     * change.
     */
    public interface ICallBack {

        void onQuestionStop(List<Question> questions, String nextQuestionId);

        void onQuestionStart();

    }

}
