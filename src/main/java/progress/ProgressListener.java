package progress;

/** Told of a photo enhancement's stages (1 analysis, 2 render) as the pipeline reaches them. */
public interface ProgressListener {
}
