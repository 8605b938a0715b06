// Stand-in for CameraX's frame analysis: while bound, hands the camera stand-in's frames to the
// analyzer one after another, each after the previous one is closed and a short pause.
package androidx.camera.core

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import kotlin.concurrent.thread

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    @Volatile private var target: Pair<Executor, Analyzer>? = null
    private var feeder: Thread? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        target = executor to analyzer
    }

    internal fun start() {
        feeder = thread(isDaemon = true, name = "camera-stand-in") {
            try {
                while (true) {
                    target?.let { (executor, analyzer) ->
                        val closed = CountDownLatch(1)
                        val image = ImageProxy(cameraFrame(), closed::countDown)
                        executor.execute { analyzer.analyze(image) }
                        closed.await()
                    }
                    Thread.sleep(100)
                }
            } catch (_: InterruptedException) {
            } catch (_: RejectedExecutionException) { // the analyzer's executor was shut down
            }
        }
    }

    internal fun stop() {
        feeder?.interrupt()
        feeder = null
    }

    class Builder {
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}
