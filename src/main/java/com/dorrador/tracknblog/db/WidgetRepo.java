/*
 * Stores, per sport, a list of widget selectors: one row for each sport and widget pair, holding a
 * title, a display position and a selected flag. A lazily created singleton wraps a DatabaseHelper
 * and its selector DAO. Each public method catches every exception and falls back to null, an
 * empty list or doing nothing. Writes first look up the stored row through findWidgetSelector and
 * copy its id, so createOrUpdate updates that row instead of adding a duplicate.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import androidx.core.util.Pair;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class WidgetRepo {
    private DatabaseHelper helper;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WidgetRepo instance;

    private WidgetRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Builds the instance from the application context on first use; later calls return the same
     * object and its helper.
     */
    public static WidgetRepo getInstance() {
        if (instance == null) {
            instance = new WidgetRepo(App.getContext());
        }
        return instance;
    }

    /**
     * Returns the first row whose sportID and widgetID columns match. It returns null when there
     * is no match or the query throws, and callers use that null to choose between insert and
     * update.
     */
    public WidgetSelector findWidgetSelector(int sportId, int widgetId) {
        try {
            List<WidgetSelector> list = getHelper().getWidgetSelectorDao().queryForFieldValuesArgs(
                    getHelper().getArgs(new Pair<>("sportID", sportId), new Pair<>("widgetID", widgetId)));
            if (!list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Returns the selected rows of one sport in ascending position order. Any failure gives an
     * empty list, so callers can't tell an error from no rows.
     */
    public List<WidgetSelector> getSelectedWidgets(int sportId) {
        try {
            return getHelper().getWidgetSelectorDao().queryBuilder().orderBy("position", true)
                    .where().eq("selected", true).and().eq("sportID", sportId).query();
        } catch (Exception ignore) {
        }
        return new ArrayList<>();
    }

    /**
     * Same as getSelectedWidgets without the selected filter, so its size counts every stored row
     * of the sport.
     */
    public List<WidgetSelector> getWidgetSelectors(int sportId) {
        try {
            return getHelper().getWidgetSelectorDao().queryBuilder().orderBy("position", true)
                    .where().eq("sportID", sportId).query();
        } catch (Exception ignore) {
        }
        return new ArrayList<>();
    }

    /**
     * Sets selected on the stored row for this pair; if no row exists, nothing is written. The
     * arguments come in the reverse order of findWidgetSelector's.
     */
    public void markWidgetAsSelected(int widgetId, int sportId) {
        try {
            WidgetSelector widgetSelector = findWidgetSelector(sportId, widgetId);

            if (widgetSelector != null) {
                widgetSelector.setSelected(true);

                getHelper().getWidgetSelectorDao().createOrUpdate(widgetSelector);
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Saves a reordered list: each selector's position becomes its list index, so the third
     * element gets position 2. Its id is taken from the stored row so that row is updated. An
     * exception stops the loop, leaving earlier rows saved and later ones untouched.
     */
    public void saveWidgetSelector(List<WidgetSelector> selectors) {
        try {
            for (int i = 0; i < selectors.size(); i++) {
                WidgetSelector widget = selectors.get(i);
                WidgetSelector existingWidget = findWidgetSelector(widget.getSportID(), widget.getWidgetID());

                if (existingWidget != null) {
                    widget.setId(existingWidget.getId());
                }

                widget.setPosition(i);
                getHelper().getWidgetSelectorDao().createOrUpdate(widget);
            }
        } catch (Exception ignore) {
        }
    }

    public void saveWidgets(List<Widget> widgets, int sportId) {
        saveWidgets(widgets, sportId, 0);
    }

    /** As saveWidgets, with positions counted on from firstPosition. */
    private void saveWidgets(List<Widget> widgets, int sportId, int firstPosition) {
        try {
            for (int i = 0; i < widgets.size(); i++) {
                Widget w = widgets.get(i);
                // Looked up before the new selector is built so the stored id and selected flag
                // can be carried over.
                WidgetSelector selector = findWidgetSelector(sportId, widgets.get(i).getId());

                // A fresh object is always written. Title and position come from the widget list
                // and overwrite stored values, while rows with no stored match start unselected.
                WidgetSelector newWidget = new WidgetSelector();
                newWidget.setPosition(firstPosition + i);
                newWidget.setTitle(w.getName());
                newWidget.setSelected(false);
                newWidget.setWidgetID(w.getId());
                newWidget.setSportID(sportId);

                // Keeping the stored id makes createOrUpdate update the row, and keeping selected
                // means re-saving the list doesn't clear an earlier choice.
                if (selector != null) {
                    newWidget.setId(selector.getId());
                    newWidget.setSelected(selector.isSelected());
                }

                getHelper().getWidgetSelectorDao().createOrUpdate(newWidget);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds only widgets that have no stored row for this sport; existing rows, their positions and
     * their flags are left alone. With 3 stored rows and 2 new widgets, the new ones get positions
     * 3 and 4.
     */
    public void saveWidgetsIfNonExist(List<Widget> widgets, int sportId) {
        List<Widget> widgetsToInsert = new ArrayList<>();
        for (Widget widget : widgets) {
            if (findWidgetSelector(sportId, widget.getId()) == null) {
                widgetsToInsert.add(widget);
            }
        }

        // New rows go after the stored ones, so their positions don't collide.
        saveWidgets(widgetsToInsert, sportId, getWidgetSelectors(sportId).size());
    }

    /**
     * Requires a stored row for the same sport and widget: its id is copied so createOrUpdate
     * overwrites that row. Without such a row, nothing is written.
     */
    public void saveWidgetSelector(WidgetSelector selector) {
        try {
            WidgetSelector existingWidget = findWidgetSelector(selector.getSportID(), selector.getWidgetID());
            selector.setId(existingWidget.getId());
            getHelper().getWidgetSelectorDao().createOrUpdate(selector);
        } catch (Exception ignore) {
        }
    }
}
