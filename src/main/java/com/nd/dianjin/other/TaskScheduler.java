package com.nd.dianjin.other;

public class TaskScheduler {

    public static void enqueue(BackgroundTask task) {
        task.submit();
    }
}
