// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): RxBusResultDisposable, the callback that
// receives a gallery result. The real one is an RxJava observer whose onNext calls onEvent; this
// stand-in needs no RxJava and keeps only those two.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultDisposable<T> {

    /** 图库交付结果时调用 */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract void onEvent(T t) throws Exception;
}
