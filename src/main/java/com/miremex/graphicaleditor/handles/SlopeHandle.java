package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.IEditable;

/**
 * Манипулятор наклона просматриваемой в 3D-виде фигуры.
 */
public class SlopeHandle extends AttractorHandle {

    /**
     * Конструктор манипулятора.
     * @param owner фигура, с которой ассоциирён манипулятор.
     */
    public SlopeHandle(IEditable owner) {
        super(owner);
    }

    /**
     * Возвращает радиус манипулятора
     * @return радиус манипулятора
     */
    protected double getRadius() {
        // The radius follows the zoom: 15 at scale 1, 30 at scale 2.
        return 15D * scale;
    }

    /**
     * Возвращает высоту 3D-фигуры
     * @return высота 3D-фигуры
     */
    protected double getHeight() {
        // The height stays 7 at any scale.
        return 7D;
    }

}
