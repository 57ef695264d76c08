package aievent;

/**
 * The glasses SDK's AI event helper that the memory (GallaLin) listener registration creates once
 * and keeps on the prompter content store. This SDK closes a GallaLin prompt itself, so it offers no
 * notifyGallaLinPromptComplete; GallaLinChangeListener looks that method up and only logs its
 * absence.
 */
public final class AIEventHelper {
}
