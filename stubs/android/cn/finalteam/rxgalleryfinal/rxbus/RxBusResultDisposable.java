// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): RxBusResultDisposable, whose onNext calls onEvent.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultDisposable<T> {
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
