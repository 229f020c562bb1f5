/*
 * Methods a pane controller offers: attach its anchor pane, show with a selection, save, hide.
 */
package uni.bc.planner.gui.controller.custom_panes;

import javafx.scene.layout.AnchorPane;

public interface CustomPane {
	void show(Object selectedItemFromMenu);

	void hide();

	void setAnchorPane(AnchorPane topPane);

	void save();
}
