package com.miremex.ui;

/** Another name of {@link DefaultElementFactory} (the presentation page's items); it adds nothing. */
public class PresentationElementFactory extends DefaultElementFactory {
}
