package media.runtime;

import android.content.Context;
import android.graphics.Color;

import com.bumptech.glide.MediaExportHelpers;

import gesture.GestureHost;
import gesture.BtConnectionStateStore;
import gesture.BkEventListener;

import gradient.ColorGradient;

import jsonread.JsonTokenReader;

import mathutil.Interpolation;

import parsing.ElementParser;

import remote.ModuleLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Library code that R8 merged into {@link ColorStops}: play-services' dynamite module version lookups,
 * a gesture state resolver and Lottie's GradientColorParser (served by those libraries); nothing in the app
 * calls them, so this file stays out of the build (build/excluded.txt).
 */
public final class ColorStopsLibraryInternals implements ModuleLoader, GestureHost, ElementParser {
    public final int variant;
    public int value;

    public ColorStopsLibraryInternals(int variant) {
        this.variant = variant;
    }

    @Override
    public BtConnectionStateStore resolve(BtConnectionStateStore state) {
        BkEventListener current = state instanceof BkEventListener ? (BkEventListener) state : null;
        // A matching key reuses the state and only resets status; otherwise a new one carries the
        // four fields over from the old one.
        if (current != null && current.key == this.value) {
            current.status = 0;
            return current;
        }
        BkEventListener created = new BkEventListener();
        created.status = 0;
        created.key = this.value;
        if (current != null) {
            created.first = current.first;
            created.second = current.second;
            created.third = current.third;
            created.fourth = current.fourth;
        }
        return created;
    }

    @Override
    public int loadModule(Context context, String str, boolean z) {
        return 0;
    }

    @Override
    public int getModuleVersion(Context context, String str) {
        return value;
    }

    // 解析颜色停靠点（位置 + RGB），其后可跟不透明度停靠点（位置 + 不透明度）
    @Override
    public Object parse(JsonTokenReader reader, float scale) {
        // Values are read as one flat list: groups of four (position, red, green, blue, each 0..1)
        // for colour stops, then pairs (position, opacity).
        ArrayList list = new ArrayList();
        boolean isArray = reader.peek() == 1;
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            list.add(Float.valueOf((float) reader.nextDouble()));
        }
        // A lone stop at 1.0 becomes two stops of the same colour at 0 and 1: [1,r,g,b] turns into
        // [0,r,g,b,1,r,g,b].
        if (list.size() == 4 && ((Float) list.get(0)).floatValue() == 1.0f) {
            list.set(0, Float.valueOf(0.0f));
            list.add(Float.valueOf(1.0f));
            list.add((Float) list.get(1));
            list.add((Float) list.get(2));
            list.add((Float) list.get(3));
            this.value = 2;
        }
        if (isArray) {
            reader.endArray();
        }
        // -1 means no stop count was given, so it comes from the list; a preset count wins and
        // values past it are read as opacity data.
        if (this.value == -1) {
            this.value = list.size() / 4;
        }
        int stopCount = this.value;
        float[] positions = new float[stopCount];
        int[] colors = new int[stopCount];
        int red = 0;
        int green = 0;
        int colorEnd;
        for (int i = 0; i < (colorEnd = this.value * 4); i++) {
            int stop = i / 4;
            double component = ((Float) list.get(i)).floatValue();
            int channel = i % 4;
            if (channel == 0) {
                if (stop > 0) {
                    float previous = positions[stop - 1];
                    float position = (float) component;
                    // A position not above the previous one is stored as itself plus 0.01; 0.5
                    // after 0.5 becomes 0.51.
                    if (previous >= position) {
                        positions[stop] = position + 0.01f;
                    } else {
                        positions[stop] = (float) component;
                    }
                } else {
                    positions[stop] = (float) component;
                }
            } else if (channel == 1) {
                // Channels scale by 255 and truncate: 0.5 gives 127. Colour stops are fully
                // opaque.
                red = (int) (component * 255.0d);
            } else if (channel == 2) {
                green = (int) (component * 255.0d);
            } else if (channel == 3) {
                colors[stop] = Color.argb(255, red, green, (int) (component * 255.0d));
            }
        }
        ColorGradient gradient = new ColorGradient(colors, positions);
        if (list.size() <= colorEnd) {
            return gradient;
        }
        // colorEnd is a multiple of four, hence even, so i % 2 splits each trailing pair into
        // position and opacity.
        int opacityCount = (list.size() - colorEnd) / 2;
        float[] opacityPositions = new float[opacityCount];
        float[] opacities = new float[opacityCount];
        int opacityIndex = 0;
        for (int i = colorEnd; i < list.size(); i++) {
            if (i % 2 == 0) {
                opacityPositions[opacityIndex] = (Float) list.get(i);
            } else {
                opacities[opacityIndex] = (Float) list.get(i);
                opacityIndex++;
            }
        }
        // 合并两组位置（已排序），去掉重复值
        float[] merged = gradient.positions;
        // Both inputs must already ascend; NaN marks a used-up side and equal positions are kept
        // once. Colours [0, 0.5, 1] with opacities [0, 1] fill 5 slots, find 2 duplicates and trim
        // to [0, 0.5, 1].
        if (merged.length == 0) {
            merged = opacityPositions;
        } else if (opacityCount != 0) {
            int total = merged.length + opacityCount;
            float[] combined = new float[total];
            int duplicates = 0;
            int colorCursor = 0;
            int opacityCursor = 0;
            for (int i = 0; i < total; i++) {
                float colorPosition = colorCursor < merged.length ? merged[colorCursor] : Float.NaN;
                float opacityPosition = opacityCursor < opacityCount ? opacityPositions[opacityCursor] : Float.NaN;
                if (!Float.isNaN(opacityPosition) && !(colorPosition < opacityPosition)) {
                    if (!Float.isNaN(colorPosition) && !(opacityPosition < colorPosition)) {
                        combined[i] = colorPosition;
                        colorCursor++;
                        opacityCursor++;
                        duplicates++;
                    } else {
                        combined[i] = opacityPosition;
                        opacityCursor++;
                    }
                } else {
                    combined[i] = colorPosition;
                    colorCursor++;
                }
            }
            merged = duplicates == 0 ? combined : Arrays.copyOf(combined, total - duplicates);
        }
        int length = merged.length;
        int[] mergedColors = new int[length];
        for (int i = 0; i < length; i++) {
            float position = merged[i];
            // binarySearch relies on ascending positions; a miss returns minus the insertion point
            // minus one.
            int colorSearch = Arrays.binarySearch(positions, position);
            int opacitySearch = Arrays.binarySearch(opacityPositions, position);
            int[] stopColors = gradient.colors;
            // Positions matching a colour stop land here unless they also match an opacity stop
            // after the first; those take the opacity branch.
            if (colorSearch >= 0 && opacitySearch <= 0) {
                // 颜色停靠点：插值不透明度
                int color = stopColors[colorSearch];
                int argb;
                withOpacity: {
                    // At or before the first opacity stop, or with only one, that opacity applies;
                    // past the last, the last one does. Between stops it is linear: (0,1) and
                    // (1,0) at 0.25 give 0.75, alpha 191.
                    if (opacityCount >= 2 && !(position <= opacityPositions[0])) {
                        int j = 1;
                        while (j < opacityCount) {
                            float next = opacityPositions[j];
                            if (next < position && j != opacityCount - 1) {
                                j++;
                                continue;
                            }
                            float opacity;
                            if (next <= position) {
                                opacity = opacities[j];
                            } else {
                                int prev = j - 1;
                                float prevPosition = opacityPositions[prev];
                                opacity = Interpolation.lerp(opacities[prev], opacities[j], (position - prevPosition) / (next - prevPosition));
                            }
                            argb = Color.argb((int) (opacity * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
                            break withOpacity;
                        }
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    argb = Color.argb((int) (opacities[0] * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
                }
                mergedColors[i] = argb;
            } else {
                // 不透明度停靠点：插值颜色
                if (opacitySearch < 0) {
                    opacitySearch++;
                    opacitySearch = -opacitySearch;
                }
                float opacity = opacities[opacitySearch];
                int argb;
                withColor: {
                    // With one colour, or at the first colour's position, that colour is used
                    // unchanged, keeping alpha 255 and ignoring opacity.
                    if (stopColors.length >= 2 && position != positions[0]) {
                        int j = 1;
                        while (j < stopCount) {
                            float next = positions[j];
                            if (next < position && j != stopCount - 1) {
                                j++;
                                continue;
                            }
                            // Past the last colour stop the last colour is used.
                            if (j == stopCount - 1 && position >= next) {
                                argb = Color.argb((int) (opacity * 255.0f), Color.red(stopColors[j]), Color.green(stopColors[j]),
                                        Color.blue(stopColors[j]));
                                break withColor;
                            }
                            int prev = j - 1;
                            float prevPosition = positions[prev];
                            int nextColor = stopColors[j];
                            // Fraction between the neighbouring colour stops; stops at 0 and 0.5
                            // give 0.5 at position 0.25.
                            int blended = MediaExportHelpers.blendArgb((position - prevPosition) / (next - prevPosition), stopColors[prev], nextColor);
                            argb = Color.argb((int) (opacity * 255.0f), Color.red(blended), Color.green(blended), Color.blue(blended));
                            break withColor;
                        }
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    argb = stopColors[0];
                }
                mergedColors[i] = argb;
            }
        }
        return new ColorGradient(mergedColors, merged);
    }

}
