// Stand-in for the design library's Snackbar: a bar at the bottom of the screen with a text and
// an action, shown until the action is tapped.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout bar;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(24, 24, 24, 24);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** A bar with that text, shown over the content of the screen that holds the view. */
    public static Snackbar make(View view, int textId, int duration) {
        View content = view;
        while (content.getId() != android.R.id.content && content.getParent() instanceof View) {
            content = (View) content.getParent();
        }
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) view.getRootView();
        return new Snackbar(parent, view.getResources().getText(textId));
    }

    public Snackbar setAction(int textId, final View.OnClickListener action) {
        Button button = new Button(parent.getContext());
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(bar);
                action.onClick(v);
            }
        });
        bar.addView(button);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
