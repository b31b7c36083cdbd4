/*
 * Chat input bar with a text field, a voice-record button, an emoji and an "add" panel, and a
 * button that switches between add and send. Its host layout reports keyboard changes through
 * refreshPanelHeight, onKeyboardOpen and onKeyboardClose, and these set the panel height to the
 * keyboard height. Two flags hold the state: isKeyboardShowing and isPanelShowing. The button
 * handlers set isPanelShowing before they hide or show the keyboard, and the keyboard callback
 * that follows reads it to decide whether the panel shows once the keyboard is gone. Text and
 * finished voice clips are passed to OnInputListener.
 */
package com.jalrodex.im.widget;

import android.Manifest;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.viewpagerindicator.CirclePageIndicator;
import com.jalrodex.common.util.KeyboardUtil;
import com.jalrodex.common.util.PermissionUtil;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.AddViewPagerAdapter;
import com.jalrodex.im.adapter.EmojiViewPagerAdapter;

public class InputView extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    private ImageView ivEmoji;

    private LinearLayout llEt;
    private TextView tvVoice;
    private EditText etInput;

    private ImageView ivAdd;
    private TextView tvSend;

    private CheckBox cbVoice;

    private ViewPager emojiViewPager;
    private CirclePageIndicator emojiIndicator;

    private ViewPager addViewPager;
    private CirclePageIndicator addIndicator;

    private ViewFlipper vfPanel;
    private static final int VIEW_FLIPPER_INDEX_EMOJI = 0;
    private static final int VIEW_FLIPPER_INDEX_ADD = 1;

    private LinearLayout llPanelContainer;
    private ViewSwitcher vsAddSend;
    private static final int VIEW_SWITCHER_INDEX_ADD = 0;
    private static final int VIEW_SWITCHER_INDEX_SEND = 1;

    private VoiceRecorder voiceRecorder;

    private boolean isKeyboardShowing = false;// 键盘显示标识
    private boolean isPanelShowing = false;// 面板显示状态

    /**
     * 0 means no keyboard height is known yet; refreshPanelHeight stores the first one it gets.
     */
    private int panelHeight = 0;

    /**
     * Does nothing by default, so the send button can call onInput before any listener is set.
     */
    private OnInputListener onInputListener = new OnInputListener() {
        @Override
        public void onInput(InputType inputType, String content) {
        }
    };

    private OnKeyboardChangedListener mOnKeyboardChangedListener = new OnKeyboardChangedListener() {
        @Override
        public void onKeyboardOpen() {
        }

        @Override
        public void onKeyboardClose() {
        }
    };

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the layout is inflated before any lookup, and initEmoji needs the etInput
     * found by initInputBar. initVoiceRecorder throws unless the context is an Activity.
     */
    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.input_view, this, true);
        initInputBar();
        initEmoji();
        initAdd();
        initPanel();
        initVoiceRecorder(context);
    }

    private void initInputBar() {
        ivEmoji = (ImageView) findViewById(R.id.iv_emoji);

        ivAdd = (ImageView) findViewById(R.id.iv_add);
        llEt = (LinearLayout) findViewById(R.id.ll_et);
        tvVoice = (TextView) findViewById(R.id.tv_voice);
        etInput = (EditText) findViewById(R.id.et_input);

        cbVoice = (CheckBox) findViewById(R.id.cb_voice);
        llPanelContainer = (LinearLayout) findViewById(R.id.ll_panel_container);
        vfPanel = (ViewFlipper) findViewById(R.id.vf);

        vsAddSend = (ViewSwitcher) findViewById(R.id.vs_add_send);
        tvSend = (TextView) findViewById(R.id.tv_send);

        cbVoice.setOnCheckedChangeListener(this);
        etInput.addTextChangedListener(this);
        etInput.setOnTouchListener(this);

        ivEmoji.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvSend.setOnClickListener(this);

        tvVoice.setOnTouchListener(this);
    }

    private void initEmoji() {
        emojiViewPager = (ViewPager) findViewById(R.id.emoji_viewpager);
        emojiViewPager.setAdapter(new EmojiViewPagerAdapter(etInput));
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setViewPager(emojiViewPager);
        // With fewer than 2 pages there is nothing to page through; INVISIBLE hides the dots but
        // keeps their space.
        if (emojiViewPager.getAdapter().getCount() < 2) {
            emojiIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void initAdd() {
        addViewPager = (ViewPager) findViewById(R.id.add_viewpager);
        addViewPager.setAdapter(new AddViewPagerAdapter(getContext()));
        addIndicator = (CirclePageIndicator) findViewById(R.id.add_indicator);
        addIndicator.setViewPager(addViewPager);
        if (addViewPager.getAdapter().getCount() < 2) {
            addIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void initPanel() {
        // A keyboard height saved by an earlier session; while it is 0 the panel keeps the height
        // from the layout file.
        this.panelHeight = KeyboardUtil.getPanelHeight();
        if (this.panelHeight > 0) {
            vfPanel.getLayoutParams().height = this.panelHeight;
        }
    }

    private void initVoiceRecorder(Context context) {
        voiceRecorder = new VoiceRecorder(context);
    }

    public enum InputType {
        TEXT, PICTURE, VOICE, VIDEO
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text, even spaces, shows send; an empty field shows add.
        vsAddSend.setDisplayedChild(s.length() > 0 ? VIEW_SWITCHER_INDEX_SEND : VIEW_SWITCHER_INDEX_ADD);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_input) {
            Log.i("InputView", "----------------click_EditText_Input");
            // Treats a click on the field like a keyboard opening: it hides the panel and shows
            // the keyboard.
            onKeyboardOpen();
        } else if (id == R.id.iv_emoji) {
            // Nothing is open, so the panel opens directly on the emoji page.
            if (!isKeyboardShowing && llPanelContainer.getVisibility() == View.GONE) {
                isPanelShowing = true;
                llPanelContainer.setVisibility(View.VISIBLE);
                vfPanel.setDisplayedChild(VIEW_FLIPPER_INDEX_EMOJI);
            } else {
                // The flag is set before the keyboard is hidden. The host layout then shrinks back
                // and calls onKeyboardClose, which shows the panel because the flag is set.
                if (isKeyboardShowing) {
                    isPanelShowing = true;
                    vfPanel.setDisplayedChild(VIEW_FLIPPER_INDEX_EMOJI);
                    KeyboardUtil.hide(etInput);
                } else if (llPanelContainer.getVisibility() == View.VISIBLE && vfPanel.getDisplayedChild() != VIEW_FLIPPER_INDEX_EMOJI) {
                    isPanelShowing = true;
                    vfPanel.setDisplayedChild(VIEW_FLIPPER_INDEX_EMOJI);
                } else if (llPanelContainer.getVisibility() == View.VISIBLE) {
                    isPanelShowing = false;
                    KeyboardUtil.show(etInput);
                }
            }
        } else if (id == R.id.iv_add) {
            // The same four cases as the emoji button, applied to the add page.
            if (!isKeyboardShowing && llPanelContainer.getVisibility() == View.GONE) {
                isPanelShowing = true;
                llPanelContainer.setVisibility(View.VISIBLE);
                vfPanel.setDisplayedChild(VIEW_FLIPPER_INDEX_ADD);
            } else {
                if (isKeyboardShowing) {
                    isPanelShowing = true;
                    vfPanel.setDisplayedChild(VIEW_FLIPPER_INDEX_ADD);
                    KeyboardUtil.hide(etInput);
                } else if (llPanelContainer.getVisibility() == View.VISIBLE && vfPanel.getDisplayedChild() != VIEW_FLIPPER_INDEX_ADD) {
                    isPanelShowing = true;
                    vfPanel.setDisplayedChild(VIEW_FLIPPER_INDEX_ADD);
                } else if (llPanelContainer.getVisibility() == View.VISIBLE) {
                    isPanelShowing = false;
                    KeyboardUtil.show(etInput);
                }
            }
            // Leaves voice mode without onCheckedChanged, which would clear isPanelShowing and
            // show the keyboard, and so close the panel just opened; send or add follows the text.
            showInputText();
            cbVoice.setOnCheckedChangeListener(null);
            cbVoice.setChecked(false);
            cbVoice.setOnCheckedChangeListener(this);
            vsAddSend.setDisplayedChild(etInput.getText().length() > 0 ? VIEW_SWITCHER_INDEX_SEND : VIEW_SWITCHER_INDEX_ADD);
        } else if (id == R.id.tv_send) {
            // Trimmed, so text made only of spaces is never sent.
            String content = etInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            onInputListener.onInput(InputType.TEXT, content);
            // Emptying the field makes afterTextChanged switch the button back to add.
            etInput.getText().clear();
            etInput.setText("");
        }
    }

    /**
     * 显示文本输入
     */
    private void showInputText() {
        llEt.setVisibility(View.VISIBLE);
        tvVoice.setVisibility(View.GONE);
    }

    /**
     * 显示语音输入
     */
    private void showInputVoice() {
        llEt.setVisibility(View.GONE);
        tvVoice.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;

        // A touch on the field means the keyboard is wanted, so the panel must stay closed when
        // the keyboard next closes. Returning false lets the EditText handle the touch as usual.
        if (v.getId() == R.id.et_input) {
            isPanelShowing = false;
        } else if (v.getId() == R.id.tv_voice) {
            // Without the record-audio permission nothing is recorded and the touch is not
            // consumed.
            if (PermissionUtil.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                int action = event.getActionMasked();
                TextView tvRecord = (TextView) v.findViewById(R.id.tv_voice);
                int[] location = new int[2];
                tvRecord.getLocationOnScreen(location);
                // Screen y of the button's top edge; a finger above it is in the cancel zone.
                int top = location[1];
                if (action == MotionEvent.ACTION_DOWN) {
                    if (!voiceRecorder.isRecording()) {
                        voiceRecorder.start();
                        tvRecord.setPressed(true);
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (event.getRawY() < top) {
                        voiceRecorder.setRecordTipText("松开手指，取消发送");
                    } else {
                        voiceRecorder.setRecordTipText("手指上滑，取消发送");
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    // Released above the button: the recording is stopped and not sent.
                    if (event.getRawY() < top) {
                        voiceRecorder.stop();
                        tvRecord.setPressed(false);
                    } else {
                        voiceRecorder.stop();
                        tvRecord.setPressed(false);
                        // Only read once recording has stopped. For example, 800 ms is below
                        // MIN_VOICE_RECORD_TIME (1000 ms) and shows "too short"; anything over
                        // MAX_LENGTH (300000 ms) shows "too long".
                        long recordTime = voiceRecorder.getRecordTime();
                        if (recordTime < VoiceRecorder.MIN_VOICE_RECORD_TIME) {
                            Toast.makeText(v.getContext(), "录音时间太短!", Toast.LENGTH_SHORT).show();
                        } else if (recordTime > VoiceRecorder.MAX_LENGTH) {
                            Toast.makeText(v.getContext(), "录音时间太长!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (onInputListener != null) {
                                onInputListener.onInput(InputType.VOICE, voiceRecorder.getFile().getAbsolutePath());
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    voiceRecorder.stop();
                    tvRecord.setPressed(false);
                }
                // Consuming DOWN keeps the MOVE, UP and CANCEL events of the same gesture coming
                // to this button.
                consume = true;
            }
        }

        return consume;
    }

    /**
     * Sets the panel to the keyboard height each time, but only the first height is saved through
     * KeyboardUtil. It requests no layout itself; the host layout calls it during its own measure.
     */
    public void refreshPanelHeight(int dHeight) {
        ViewGroup.LayoutParams params = vfPanel.getLayoutParams();
        params.height = dHeight;
        if (this.panelHeight == 0) {
            KeyboardUtil.putPanelHeight(dHeight);
            this.panelHeight = dHeight;
        }
    }

    /**
     * 键盘弹起时候调用(总是关面板并打开键盘)
     */
    public void onKeyboardOpen() {
        // Called both by the host layout and by a click on the field; it always hides the panel.
        llPanelContainer.setVisibility(View.GONE);
        isKeyboardShowing = true;
        mOnKeyboardChangedListener.onKeyboardOpen();
        KeyboardUtil.show(etInput);
    }

    /**
     * 键盘关闭后调用
     */
    public void onKeyboardClose() {
        // isPanelShowing was set by the button that hid the keyboard: set means the panel takes
        // the keyboard's place, clear means both are closed.
        if (isPanelShowing) {
            llPanelContainer.setVisibility(View.VISIBLE);
        } else {
            llPanelContainer.setVisibility(View.GONE);
        }
        isKeyboardShowing = false;
        mOnKeyboardChangedListener.onKeyboardClose();
        KeyboardUtil.hide(etInput);
    }

    /**
     * Leaves both flags unchanged.
     */
    public void closePanelKeyboard() {
        llPanelContainer.setVisibility(View.GONE);
        KeyboardUtil.hide(etInput);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_voice) {
            if (isChecked) {
                // Voice mode closes the panel and keyboard and shows the hold-to-talk button. The
                // switcher goes to add, because the text field is hidden.
                isPanelShowing = false;
                llPanelContainer.setVisibility(View.GONE);
                KeyboardUtil.hide(etInput);
                showInputVoice();
                vsAddSend.setDisplayedChild(VIEW_SWITCHER_INDEX_ADD);
            } else {
                // Leaving voice mode brings the keyboard back rather than the panel, and the
                // send/add choice follows the text kept in the field.
                isPanelShowing = false;
                KeyboardUtil.show(etInput);
                showInputText();
                vsAddSend.setDisplayedChild(etInput.getText().length() > 0 ? VIEW_SWITCHER_INDEX_SEND : VIEW_SWITCHER_INDEX_ADD);
            }
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public interface OnInputListener {
        void onInput(InputType inputType, String content);
    }

    public void setKeyboardChangedListener(
            OnKeyboardChangedListener mOnKeyboardChangedListener) {
        this.mOnKeyboardChangedListener = mOnKeyboardChangedListener;
    }

    public interface OnKeyboardChangedListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }
}
