/*
 * Posts a progress message for its DownloadThread at once and then about every second until
 * finished is set; an interrupt is logged and polling continues.
 */
package com.nd.dianjin.other;

class ProgressPollThread extends Thread {
  final DownloadThread downloader;

  ProgressPollThread(DownloadThread downloader) {
    super();
    this.downloader = downloader;
  }

  @Override
  public void run() {
    super.run();

    while (!downloader.finished) {
      try {
        downloader.sendProgress(1);

        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
