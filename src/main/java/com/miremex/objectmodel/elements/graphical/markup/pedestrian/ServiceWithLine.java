package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Services with queues: service lines (or points) and the queues leading to them, drawn in
 * "Queue Color"; "Reversed" queues (for the other side of bidirectional lines) in "Reverse Queue
 * Color". A new one has two service lines and one queue.
 */
public class ServiceWithLine extends Services implements OMServiceWithLine {
	private static final long serialVersionUID = 1L;

	/**
	 * Colors are boxed Integers: a setter accepts null, stores it and fires the change with it.
	 */
	@PropertyName("Queue Color")
	private Integer queueColor = 0xFF0000FF;

	@PropertyName("Reverse Queue Color")
	private Integer reverseQueueColor = 0xFFFF00FF;

	public ServiceWithLine() {
		addMember(new ServiceLine(), "serviceLine", 0, 0);
		addMember(new ServiceLine(), "serviceLine", 0, 20);
		QueueLine queue = new QueueLine();
		// Two vertices, (0,0) and (-60,0), each given as three equal points, so the queue runs 60
		// units left from where addMember places it, between the two lines.
		queue.setPointList((PointList) new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, -60, 0, -60, 0, -60, 0 }));
		addMember(queue, "queue", -10, 10);
	}

	@Override
	protected AbstractServiceUnit createUnit() {
		return new ServiceLine();
	}

	/** The queues of the services' own side (not reversed). */
	public List<AbstractServicesElement> getQueues() {
		return queues(false);
	}

	/** The reversed queues (for the other side of bidirectional service lines). */
	public List<AbstractServicesElement> getReversedQueues() {
		return queues(true);
	}

	private List<AbstractServicesElement> queues(boolean reversed) {
		List<AbstractServicesElement> result = new ArrayList<>();
		for (AbstractGraphicalElement child : getChildren()) {
			// A QueueLine goes to the list that matches its reversed flag; a QueueSerpentine
			// always counts as forward, so it never appears among the reversed queues. Service
			// lines and any other members are skipped.
			if ((child instanceof QueueLine q && q.isReversed() == reversed) || (child instanceof QueueSerpentine s && !reversed)) {
				result.add((AbstractServicesElement) child);
			}
		}
		return result;
	}

	public Integer getQueueColor() {
		return queueColor;
	}

	public void setQueueColor(Integer queueColor) {
		Integer old = this.queueColor;
		this.queueColor = queueColor;
		firePropertyChange("Queue Color", old, queueColor);
	}

	public Integer getReverseQueueColor() {
		return reverseQueueColor;
	}

	public void setReverseQueueColor(Integer reverseQueueColor) {
		Integer old = this.reverseQueueColor;
		this.reverseQueueColor = reverseQueueColor;
		firePropertyChange("Reverse Queue Color", old, reverseQueueColor);
	}
}
