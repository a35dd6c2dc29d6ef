package readtask;

public class ReadTask {

    public interface Callback {
        void onProgress(int seconds);
    }
}
