// Stand-in for SimuKraft client.cn.nsimu.simukraft.client.ui.SimuKraftUiTheme: builds the shell panel and the UI around a root.
package client.cn.nsimu.simukraft.client.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public final class SimuKraftUiTheme {
    private SimuKraftUiTheme() {
    }

    /** A new element with class "simukraft_shell" and layout width/height set to the given size. */
    public static UIElement createShellPanel(int screenWidth, int screenHeight) {
        return new UIElement()
                .addClass("simukraft_shell")
                .layout(l -> l.width(screenWidth).height(screenHeight));
    }

    public static UI createUi(UIElement root) {
        return UI.of(root);
    }
}
