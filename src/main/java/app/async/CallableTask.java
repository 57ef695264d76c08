package app.async;

import Fb.g;

import app.func.Supplier;

import Jb.b_2;

import Kb.d_2;

import M8.p_2;

import app.db.dao.SimultaneousSessionQuery;

public final class CallableTask extends g implements Supplier {

    public final SimultaneousSessionQuery task;

    public CallableTask(SimultaneousSessionQuery simultaneousSessionQuery) {
        this.task = simultaneousSessionQuery;
    }

    @Override
    public final void a(Sb.a_2 emitter) {
        E2.a_2 scheduler = d_2.b;
        Gb.a_2 disposable = new Gb.a_2(scheduler, 1);
        // The disposable goes to the emitter before the task runs, so a disposal that comes first
        // skips the call.
        b_2.e(emitter, disposable);
        if (!disposable.g()) {
            Object obj = null;
            try {
                obj = this.task.call();
            } catch (Throwable th) {
                p_2.W(th);
                if (!disposable.g()) {
                    emitter.a(th);
                    return;
                }
                // Once disposed, the error goes to a.a_2.o instead of the emitter.
                a.a_2.o(th);
                return;
            }
            if (!disposable.g()) {
                emitter.b(obj);
            }
        }
    }

    @Override
    public final Object get() {
        // Runs on the calling thread; exceptions go straight to the caller.
        return this.task.call();
    }
}
