/*
 * Answers whether an element class may be created from the palette for the running product type.
 * Static collections filled once at class load list the restricted classes. isAlllowedElement
 * combines them with ProductInfo's product type and university-researcher flag, and
 * checkElementAccess turns that answer into a message or null.
 */
package com.miremex.views.palette;

import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.ui.PaletteLabels;
import com.miremex.ui.ProductInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides which palette elements are available in the current product edition.
 */
public class PaletteElementsPolicy {
    public static final List<Class<?>> PROFESSIONAL_ONLY_ITEMS = new ArrayList<>();
    public static Set<Class<?>> ALLOWED_IN_UNIVERSITY_RESEARCHER = new HashSet<>();
    public static Set<Class<?>> NOT_ALLOWED_IN_ADVANCED = new HashSet<>();
    public static Set<Class<?>> NOT_ALLOWED_IN_PLE = new HashSet<>();

    static {
        // Membership uses Class equality, so a subclass of a listed class is not restricted by
        // these entries.
        Collections.addAll(PROFESSIONAL_ONLY_ITEMS, Query.class, KeyValueTable.class, Insert.class, Update.class, ListBox.class,
                FileChooser.class, ProgressBar.class, CADDrawing.class);
        // These four professional-only classes can be unlocked for university researchers under
        // product type 1232.
        ALLOWED_IN_UNIVERSITY_RESEARCHER.add(Query.class);
        ALLOWED_IN_UNIVERSITY_RESEARCHER.add(KeyValueTable.class);
        ALLOWED_IN_UNIVERSITY_RESEARCHER.add(Insert.class);
        ALLOWED_IN_UNIVERSITY_RESEARCHER.add(Update.class);
        NOT_ALLOWED_IN_PLE.add(Database.class);
    }

    /**
     * @return true if the element class can be created from the palette in the current product
     */
    public static boolean isAlllowedElement(Class<?> elementClass) {
        switch (ProductInfo.getProductType()) {
            // Denied when listed as professional-only or in NOT_ALLOWED_IN_PLE; otherwise control
            // falls through to case 74 and the class is allowed.
            case 56:
                if (PROFESSIONAL_ONLY_ITEMS.contains(elementClass) || NOT_ALLOWED_IN_PLE.contains(elementClass)) {
                    return false;
                }
            case 74:
                return true;
            // The researcher exception is checked before the professional-only ban. For example,
            // Query with the researcher flag is allowed, ListBox is denied, and Database is
            // allowed.
            case 1232:
                if (ALLOWED_IN_UNIVERSITY_RESEARCHER.contains(elementClass) && ProductInfo.isUniversityResearcher()) {
                    return true;
                }
                if (PROFESSIONAL_ONLY_ITEMS.contains(elementClass)){
                    return false;
                }
                return true;
            // Any other product type is treated as an error rather than as allowed or denied.
            default:
                throw new IllegalStateException("Invalid product type");
        }
    }

    /**
     * Returns null when the class is allowed and the not-available label otherwise; an unknown
     * product type passes the IllegalStateException on to the caller.
     */
    public static final String checkElementAccess(Class<?> elementClass) {
        if (isAlllowedElement(elementClass))
            return null;
        else
            return PaletteLabels.ELEMENT_NOT_AVAILABLE;
    }
}
