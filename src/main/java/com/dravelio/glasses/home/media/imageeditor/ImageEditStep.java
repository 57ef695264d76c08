/*
 * Empty interface that declares no members or behaviour.
 */
package com.dravelio.glasses.home.media.imageeditor;

public interface ImageEditStep {
}
