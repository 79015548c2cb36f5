/*
 * Keeps a single plug-in instance in a static field that the constructor sets and stop clears. On
 * start it switches Swing to the system look and feel and installs an object model rasterizer
 * factory whose three methods each delegate to the matching Rasterizer.getInstance overload. Image
 * descriptors are resolved against a fixed plug-in id.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.util.OMRasterizer;
import com.miremex.util.OMRasterizerFactory;

import java.util.Collection;

import javax.swing.UIManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MireMexGraphicalEditorPlugin extends AbstractUIPlugin {

    /**
     * Overwritten by every constructor call, so the most recently created instance wins.
     */
    private static MireMexGraphicalEditorPlugin defaultInstance;

    /**
     * The OSGi framework creates this once; where no platform runs, getDefault() makes it on first
     * use (without a bundle).
     */
    public MireMexGraphicalEditorPlugin() {
        defaultInstance = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // A failure to set the look and feel is only printed; start still goes on to install the
        // rasterizer factory.
        String lookAndFeelName = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(lookAndFeelName);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        //install the editor's rasterizer as the object model rasterizer factory
        OMRasterizerFactory.setupFactory(new OMRasterizerFactory() {
            @Override
            public OMRasterizer newRasterizer(Collection<AbstractModelElement> owners) {
                return Rasterizer.getInstance(owners);
            }

            @Override
            public OMRasterizer newRasterizer(Collection<AbstractModelElement> owners, boolean recursively) {
                return Rasterizer.getInstance(owners, recursively);
            }

            @Override
            public OMRasterizer newRasterizer(Collection<AbstractModelElement> owners, AbstractContainerElement coordinateSystem, boolean recursively) {
                return Rasterizer.getInstance(owners, coordinateSystem, recursively);
            }
        });
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After this, the next getDefault() call builds a fresh instance that was never started.
        defaultInstance = null;
    }

    public static synchronized MireMexGraphicalEditorPlugin getDefault() {
        if (defaultInstance == null) {
            // The constructor stores itself in defaultInstance, so the new object need not be
            // assigned here; synchronization keeps two first callers from each creating one.
            new MireMexGraphicalEditorPlugin();
        }
        return defaultInstance;
    }

    public static ImageDescriptor getImageDescriptor(String name) {
        // "MireMexGE" is used as the plug-in id. imageDescriptorFromPlugin returns null if no
        // such bundle or image is found.
        return imageDescriptorFromPlugin("MireMexGE", name);
    }
}
