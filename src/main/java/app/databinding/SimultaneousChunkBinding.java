package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.db.bean.SimultaneousChunk;

/**
 * Base for a simultaneous-translation chunk row. chunk stays null until setChunk, and null binds
 * null texts.
 */
public abstract class SimultaneousChunkBinding extends Z.w_2 {
    public SimultaneousChunk chunk;

    public abstract void setChunk(SimultaneousChunk simultaneousChunk);

    public static SimultaneousChunkBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl dataBinderMapperImpl = Z.g.a;
        return (SimultaneousChunkBinding) Z.w_2.l(inflater, 2131624236, null, false, null);
    }

    public SimultaneousChunkBinding(int i, View view, Object obj) {
        super(i, view, obj);
    }
}
