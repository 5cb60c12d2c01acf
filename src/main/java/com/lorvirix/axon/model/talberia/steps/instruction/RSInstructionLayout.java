/*
 * Shows an instruction step: title and HTML description, an optional image, and a Next button that
 * saves a true result. The image is read from a local file, or else downloaded. On a Bluetooth
 * check step, Next stays disabled until isOmronInitialized is set, which only onSessionComplete
 * does. In an Omron task with a stored, paired device id, initializeStep starts a
 * SessionController session behind a loading animation. onSessionComplete then enables Next if
 * Bluetooth is on, or shows a blocking alert that finishes the activity. The session is canceled
 * on task cancel and on detach, and each regain of window focus reruns the image and button setup.
 */
package com.lorvirix.axon.model.talberia.steps.instruction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.lorvirix.axon.AxonSessionInfo;
import com.lorvirix.axon.R;
import com.lorvirix.axon.utils.AxonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileNotFoundException;
import java.util.HashMap;

import jp.co.ohq.androidcorebluetooth.CBConfig;
import jp.co.ohq.ble.enumerate.OHQDetailedState;
import jp.co.ohq.ble.enumerate.OHQSessionOptionKey;
import jp.co.ohq.utility.Bundler;
import jp.co.ohq.utility.Handler;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.omron.controller.SessionController;
import org.talberia.backbone.omron.model.entity.SessionData;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewWebDocumentActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.permissions.PermissionListener;
import org.talberia.backbone.ui.permissions.PermissionResult;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.step.layout.TextViewLinkHandler;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.ActivityUtils;
import org.talberia.backbone.utils.BluetoothUtils;
import org.talberia.backbone.utils.LocaleUtils;
import org.talberia.backbone.utils.TalbeRiaPrefs;

public class RSInstructionLayout extends RelativeLayout implements StepLayout, SessionController.Listener, PermissionListener {

    public RSInstructionStep step;
    public StepCallbacks callbacks;
    /**
     * The constructor's context, used for preferences, Bluetooth checks, dialogs and finding the
     * host activity.
     */
    public Context context;
    public ProgressBar loadingProgress;
    public SessionController sessionController;
    /**
     * Passed as the session's connection wait time option in startSession.
     */
    public static final long CONNECTION_WAIT_TIME = 8000L;
    /**
     * Edge length in dp that finishImageSetup gives the image on Bluetooth check steps.
     */
    public static int BLUETOOTH_IMAGE_SIZE_DP = 125;
    /**
     * Set only in onSessionComplete when Bluetooth is on; after that, configureDynamicStepViews
     * stops disabling Next on Bluetooth check steps.
     */
    public boolean isOmronInitialized;
    /**
     * Assigned in initializeStep; enablePositiveAction and disablePositiveAction use it and throw
     * NullPointerException if called earlier.
     */
    public SubmitBar submitBar;
    /**
     * This and anim are set only on the Omron auto-connect path in initializeStep;
     * onSessionComplete hides the container and stops the animation.
     */
    public LinearLayout omronPreloadContainer;
    public AnimationDrawable anim;

    public RSInstructionLayout(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public RSInstructionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
    }

    public RSInstructionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateViews();
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.md_layout_instruction_step, this,
                true);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // The cast requires an RSInstructionStep; any other Step type throws ClassCastException.
        this.step = (RSInstructionStep) step;
        initializeStep();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public StepResult getStepResult() {
        return null;
    }

    public void initializeStep() {
        TextView title = findViewById(R.id.title);


        // A null or empty text hides the title view entirely.
        if (step.getText() != null && !step.getText().isEmpty()) {
            title.setVisibility(VISIBLE);
            title.setText(step.getText());
            title.setTextColor(step.getPrincipalTextColor());
        } else {
            title.setVisibility(GONE);
        }

        TextView text = findViewById(R.id.description);
        // A null or empty description hides the view; otherwise newlines become line breaks and
        // links open as web documents.
        if (step.getDescription() != null && !step.getDescription().isEmpty()) {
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
                    // shown in ViewWebDocumentActivity under the step's title.
                    String fileUrl = ResourcePathManager.getInstance().generateAbsolutePath(
                            0, url);

                    Intent intent = ViewWebDocumentActivity.newIntentForContent(getContext(),
                            step.getTitle(), fileUrl);
                    getContext().startActivity(intent);
                }
            };
            text.setMovementMethod(textViewLinkHandler);
        } else {
            text.setVisibility(GONE);
        }

        submitBar = findViewById(R.id.submit_bar);
        submitBar.getNegativeActionView().setVisibility(GONE);
        submitBar.setPositiveTitle(LocaleUtils.getLocalizedString(getContext(), R.string.rsb_next));
        submitBar.setPositiveTitleColor(step.getColorSecondary());
        // Next saves action 1 with a result of true and clears the bar's actions. It then clears
        // FLAG_KEEP_SCREEN_ON on the activity found from context.
        submitBar.setPositiveAction(v -> {

            StepResult stepResult = new StepResult(step);
            stepResult.setResult(true);
            callbacks.onSaveStep(1, step, stepResult);
            submitBar.clearActions();

            // Stop keeping the screen on
            Activity activity = ActivityUtils.getActivity(context);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });

        loadingProgress = findViewById(R.id.md_loader);
        loadingProgress.getIndeterminateDrawable().setColorFilter(step.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        // Runs before the Omron block, so for an auto-connecting step the disable that follows
        // overrides whatever button state was set here.
        configureDynamicStepViews();

        if (step.isPartOfOmronTask()) {
            TalbeRiaPrefs prefs = new TalbeRiaPrefs(context);

            // Without a stored, non-empty device id that BluetoothUtils reports as paired, the
            // step stays a plain instruction screen with Next as configured above.
            if (prefs.getOmronDeviceId() == null || prefs.getOmronDeviceId().isEmpty() || !BluetoothUtils.isDevicePaired(prefs.getOmronDeviceId())) {
                return;
            }

            // Beginning to automatically connect with previously paired device
            disablePositiveAction();

            // Setup text
            TextView textView = findViewById(R.id.omron_loading_text);
            textView.setText(LocaleUtils.getLocalizedString(context, R.string.rsb_omron_pairing_in_progress_text));

            // Setup image drawing
            ImageView imageView = findViewById(R.id.omron_loading_animation);
            imageView.setBackgroundResource(R.drawable.rsb_loading_animation);
            // The background resource must be an AnimationDrawable; it is kept in anim so
            // onSessionComplete can stop it.
            anim = (AnimationDrawable) imageView.getBackground();
            anim.start();

            omronPreloadContainer = findViewById(R.id.omron_preload_container);
            omronPreloadContainer.setVisibility(VISIBLE);

            startSession(prefs.getOmronDeviceId());
        }
    }

    // Any UI we need to set up at runtime goes here
    private void configureDynamicStepViews() {

        // Potentially this has a file attachment
        if (step.getFacet() != null) {
            // A facet means an image. The loader is shown and the local copy named by the facet's
            // filename is tried first. A FileNotFoundException falls back to downloading the
            // facet's URL with Picasso.
            loadingProgress.getIndeterminateDrawable().setColorFilter(step.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
            loadingProgress.setVisibility(VISIBLE);

            try {

                // load from file
                Bitmap bitmap = AxonUtils.getBitmapFromFile(AxonSessionInfo.Companion.getGeneralOutputDirectory(getContext()), step.getFacet().getFilename());
                finishImageSetup(bitmap);
            } catch (FileNotFoundException e) {

                e.printStackTrace();

                // load from server
                Picasso.with(context).load(step.getFacet().getUrl()).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        finishImageSetup(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }

        // Potentially this is a Bluetooth Pairing step
        if (step.isBluetoothCheckStep() && !isOmronInitialized) {
            disablePositiveAction();
        } else {
            enablePositiveAction();
        }
    }

    /**
     * A null bitmap leaves the image untouched, but the loader is hidden either way.
     */
    private void finishImageSetup(Bitmap bitmap) {

        if (bitmap != null) {
            ImageView image = findViewById(R.id.instruction_image);

            if (step.isBluetoothCheckStep()) {

                // Make image clickable and grey out if bluetooth is not enabled
                // to allow user to be routed to settings to enable Bluetooth
                boolean enabled = BluetoothUtils.isBluetoothEnabled(context);
                // With Bluetooth off, saturation 0 renders the image in greyscale and a tap opens
                // the system Bluetooth settings; with Bluetooth on, the filter is removed.
                if (!enabled) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    image.setColorFilter(filter);
                    image.setOnClickListener(view -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        context.startActivity(intent);
                    });
                } else {
                    image.clearColorFilter();
                }

                // Resize image
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BLUETOOTH_IMAGE_SIZE_DP, getResources().getDisplayMetrics());
                // applyDimension multiplies the dp size by display density, so 125 dp at density
                // 3.0 gives 375 px for both sides; requestLayout applies the new size.
                image.getLayoutParams().height = px;
                image.getLayoutParams().width = px;
                image.requestLayout();
            }

            try {
                // Any exception from setting the bitmap is only logged, so execution still reaches
                // the line that hides the loader.
                image.setImageBitmap(bitmap);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        loadingProgress.setVisibility(GONE);
    }

    @Override
    public void isEditView(boolean isEditView) {

    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves with action -1 and a null result, then returns false so the back event
        // continues.
        callbacks.onSaveStep(-1, step, null);
        return false;
    }

    @Override
    public void setCancelEditMode(boolean isEditCanceled) {

    }

    @Override
    public void setRemoveFromBackStack(boolean removeFromBackStack) {
    }

    @Override
    public void enablePositiveAction() {
        submitBar.setPositiveActionEnabled(step.getColorSecondary());
    }

    @Override
    public void disablePositiveAction() {
        submitBar.setPositiveActionDisabled();
    }

    @Override
    public void taskCancelled() {

        // Cancels any running Omron session when the task is cancelled.
        killOmronSession();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Focus returns, for example, when the Bluetooth settings screen opened from the image
        // closes, so the greyscale image and Next state are recomputed then.
        if (hasWindowFocus) {
            configureDynamicStepViews();
        }
    }

    @NonNull
    private Bundle getConfig() {
        // Options are keyed by CBConfig enum names: bond before the GATT connection, do not remove
        // bonds, enable assisted and automatic pairing, and refresh on disconnect.
        return Bundler.bundle(
                CBConfig.Key.CreateBondOption.name(), CBConfig.CreateBondOption.UsedBeforeGattConnection,
                CBConfig.Key.RemoveBondOption.name(), CBConfig.RemoveBondOption.NotUse,
                CBConfig.Key.AssistPairingDialogEnabled.name(), true,
                CBConfig.Key.AutoPairingEnabled.name(), true,
                CBConfig.Key.UseRefreshWhenDisconnect.name(),
                true
        );
    }

    private void killOmronSession() {
        // The cancel is posted through Handler, and the null check runs when the post executes, so
        // calling this before any session started does nothing.
        new Handler().post(() -> {
            if (sessionController != null) {
                sessionController.cancel();
            }
        });
    }

    private void startSession(String identifier) {

        // A controller still in session is kept, so repeated calls do not open a second session.
        if (sessionController != null && sessionController.isInSession()) {
            return;
        }

        // This layout is the listener, so onSessionComplete and onDetailedStateChanged are
        // delivered back here.
        this.sessionController = new SessionController(this, null);
        new Handler().post(() -> {
            // Config and options are set inside the posted task just before startSession: the
            // connection wait time, plus a request to read measurement records.
            sessionController.setConfig(getConfig());
            HashMap<OHQSessionOptionKey, Object> options = new HashMap<>();
            options.put(OHQSessionOptionKey.ConnectionWaitTimeKey, CONNECTION_WAIT_TIME);
            options.put(OHQSessionOptionKey.ReadMeasurementRecordsKey, true);

            sessionController.startSession(identifier, options);
        });
    }

    @Override
    public void onSessionComplete(@NonNull SessionData result) {

        // Stop loading animation
        if (anim != null)
            anim.stop();
        // The SessionData is not read; completion only ends the loading state and cancels the
        // session.
        omronPreloadContainer.setVisibility(View.GONE);

        killOmronSession();

        // The outcome depends only on whether Bluetooth is on at completion time, not on what the
        // session returned.
        if (BluetoothUtils.isBluetoothEnabled(context)) {

            // Bluetooth is ready, resume normal flow
            isOmronInitialized = true;
            enablePositiveAction();
        } else {

            // Bluetooth is off, so block progress and tell the user
            disablePositiveAction();

            // Show alert
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(LocaleUtils.getLocalizedString(context, R.string.rsb_omron_error_title));
            builder.setMessage(LocaleUtils.getLocalizedString(context, R.string.rsb_omron_error_text));
            // The dialog is not cancelable, so OK is the only way out, and it finishes the whole
            // activity.
            builder.setCancelable(false);
            builder.setPositiveButton(LocaleUtils.getLocalizedString(context, R.string.rsb_ok), (dialog, id) -> {
                dialog.cancel();
                Activity activity = ActivityUtils.getActivity(context);
                activity.finish();
            }).create();
            Activity activity = ActivityUtils.getActivity(context);
            // The dialog is not shown when the activity is already finishing.
            if (!activity.isFinishing()) {
                builder.show();
            }
        }
    }

    @Override
    public void onDetailedStateChanged(@NonNull OHQDetailedState state) {

    }

    @Override
    public void onPermissionGranted(@NonNull PermissionResult result) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window also cancels any running session.
        killOmronSession();
    }
}
