package core;

import com.dalvevo.android.ui.views.SvgFontView;

/**
 * One button of a QuickActionView row: the id selects icon and action (QuickActionView.MENU_*),
 * the label becomes the button's content description.
 */
public class MenuItem2 {

    private final int id;
    private final String label;

    public MenuItem2(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public void bindView(SvgFontView view) {
        view.setContentDescription(label);
    }
}
