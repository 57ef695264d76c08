package task;

import java.io.File;

import media.runtime.NativeRuntime;

/**
 * A photo enhancement request: the parameter package's JSON (first), its file (second) and a
 * runtime already made from it to reuse (third); null where not given.
 */
public final class TaskArguments {
    public String first;
    public File second;
    public NativeRuntime third;
}
