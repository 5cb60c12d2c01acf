/*
 * Renders the last screen of a step sequence. It shows the title and HTML description of an
 * RSCompletionStep, a Done button, and a success or failure checkmark animation chosen by
 * isSuccess(). The host must call initialize before setCallbacks, because setCallbacks reads the
 * step to decide whether to hide the action bar. setCallbacks wraps the given callbacks so that
 * each save reports a new StepResult holding the step's success flag. Saves come from Done with
 * action 1 or from back with action -1. In an Omron task the action bar is hidden and back presses
 * are consumed without saving.
 */
package com.lorvirix.axon.model.talberia.steps.completion;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.lorvirix.axon.R;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewWebDocumentActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.step.layout.TextViewLinkHandler;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.LocaleUtils;

public class RSCompletionLayout extends RelativeLayout implements StepLayout {

    public RSCompletionStep step;
    /**
     * Holds whichever of the two checkmark views matched isSuccess(); its drawable is started at
     * the end of initializeStep.
     */
    public ImageView animatedIndicator;
    /**
     * Holds the wrapper built in setCallbacks, not the callbacks object the host passed in.
     */
    public StepCallbacks callbacks;

    public RSCompletionLayout(Context context) {
        super(context);
        inflateViews();
    }

    public RSCompletionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public RSCompletionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.md_layout_completion_step, this,
                true);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // The cast requires an RSCompletionStep; any other Step type throws ClassCastException
        // before any view is filled.
        this.step = (RSCompletionStep) step;
        initializeStep();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {

        // Wrap the callbacks so saved results carry the step's success flag
        this.callbacks = new StepCallbacks() {
            @Override
            public void onSaveStep(int action, Step step, StepResult result) {

                // The incoming result is ignored and a fresh result for the same step takes its
                // isSuccess() value, so the Done button's null result still reaches the host as
                // true or false.
                StepResult newResult = new StepResult(step);
                newResult.setResult(((RSCompletionStep)step).isSuccess());
                // Inside the anonymous class, callbacks resolves to the method parameter rather
                // than the field, so this reaches the host's callbacks instead of calling back
                // into the wrapper.
                callbacks.onSaveStep(action, step, newResult);
            }

            @Override
            public void onCancelStep() {
                callbacks.onCancelStep();
            }

            // Edit-cancel and skip events are not forwarded to the host.
            @Override
            public void onEditCancelStep() {

            }

            @Override
            public void onSkipStep(Step step, StepResult result, StepResult editStepResult) {

            }

            @Override
            public void setActionbarVisible(boolean overlap) {
                callbacks.setActionbarVisible(overlap);
            }
        };

        // Uses the host callbacks directly; step must already be set by initialize, or this throws
        // NullPointerException.
        if (step.isPartOfOmronTask()) {
            callbacks.setActionbarVisible(false);
        }
    }

    @Override
    public StepResult getStepResult() {
        // Results are delivered only through onSaveStep, so nothing is exposed here.
        return null;
    }

    public void initializeStep() {
        TextView title = findViewById(R.id.title);
        title.setText(step.getText());
        title.setTextColor(step.getPrincipalTextColor());

        // With a null or empty description, the description view keeps whatever visibility the
        // layout file gives it.
        if(step.getDescription() != null && !step.getDescription().isEmpty()) {

            TextView text = findViewById(R.id.description);
            text.setVisibility(VISIBLE);
            // newlines don't render in HTML, so turn them into line breaks
            String parsedText = step.getDescription().replace("\n", "<br />");
            Spanned spannedText = Html.fromHtml(parsedText);
            text.setText(spannedText);
            text.setTextColor(step.getSecondaryTextColor());

            // setup text links
            TextViewLinkHandler textViewLinkHandler = new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    // Each tapped link is turned into an absolute path by ResourcePathManager and
                    // opened in ViewWebDocumentActivity under the step's title.
                    String fileUrl = ResourcePathManager.getInstance().generateAbsolutePath(
                            0, url);

                    Intent intent = ViewWebDocumentActivity.newIntentForContent(getContext(),
                            step.getTitle(), fileUrl);
                    getContext().startActivity(intent);
                }
            };
            text.setMovementMethod(textViewLinkHandler);
        }

        SubmitBar submitBar = findViewById(R.id.submit_bar);
        submitBar.getNegativeActionView().setVisibility(GONE);
        submitBar.setPositiveTitle(LocaleUtils.getLocalizedString(getContext(), R.string.rsb_done));
        submitBar.setPositiveTitleColor(step.getColorSecondary());
        submitBar.setPositiveAction(v -> {
            // Sends action 1 with a null result; the wrapper from setCallbacks swaps in a result
            // carrying isSuccess(), so setCallbacks must have run before the tap.
            callbacks.onSaveStep(1, step, null);
            submitBar.clearActions();
        });

        // Exactly one of the two indicator views is chosen and animated; the other is left as the
        // layout defines it.
        if (step.isSuccess()) {
            animatedIndicator = findViewById(R.id.checkmark_success);
        } else {
            animatedIndicator = findViewById(R.id.checkmark_failure);
        }

        ImageView background = findViewById(R.id.checkmark_background);
        // The circle behind the checkmark is tinted with the step's secondary color.
        ImageViewCompat.setImageTintList(background, ColorStateList.valueOf(step.getColorSecondary()));

        FrameLayout container = findViewById(R.id.checkmark_container);
        container.setVisibility(GONE);

        // The indicator's drawable must implement Animatable, otherwise the cast throws
        // ClassCastException.
        animatedIndicator.setVisibility(VISIBLE);
        ((Animatable) animatedIndicator.getDrawable()).start();
    }

    @Override
    public void setCancelEditMode(boolean isEditCanceled) {

    }

    @Override
    public void isEditView(boolean isFromReview) {

    }

    @Override
    public boolean isBackEventConsumed() {

        // In omron mode we don't want to proceed backwards
        if (step.isPartOfOmronTask()) {
            // Returning true consumes back, so the flow cannot move back from this screen and
            // nothing is saved.
            return true;
        }

        // Outside Omron tasks, back saves with action -1 through the wrapper, so the result still
        // carries isSuccess(). It then returns false to let the back event continue.
        callbacks.onSaveStep(-1, step, null);
        return false;
    }

    @Override
    public void setRemoveFromBackStack(boolean removeFromBackStack) {

    }

    @Override
    public void enablePositiveAction() {

    }

    @Override
    public void disablePositiveAction() {

    }

    @Override
    public void taskCancelled() {

    }

}
