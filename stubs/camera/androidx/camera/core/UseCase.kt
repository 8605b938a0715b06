// Stand-in for CameraX's use cases, camera selector and preview: no camera exists here, so the
// preview shows nothing and only the front camera is offered.
package androidx.camera.core

abstract class UseCase internal constructor()

class CameraSelector private constructor() {
    companion object {
        val DEFAULT_FRONT_CAMERA = CameraSelector()
    }
}

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    fun setSurfaceProvider(surfaceProvider: Preview.SurfaceProvider) {}

    class Builder {
        fun build() = Preview()
    }
}
