/*
 * Runs a caller-supplied task on a new thread that carries the given name.
 */
package tasks;

public class TaskRunner {

    /**
     * 在新线程中执行任务，调用方立即返回
     */
    public static void execute(String name, Runnable task, boolean flag) {
        new Thread(task, name).start();
    }
}
