/*
 * Shows one image upload and its progress; the upload is picked by an index stored in the
 * fragment's arguments. The index selects an upload from a MediaUploadViewModel scoped to the
 * parent fragment, so sibling fragments for other images use the same instance. The upload's
 * progress and status LiveData drive the progress bar and the cancel button. The delete button
 * removes the entry at the index from both that view model and the activity-scoped
 * CreateEventViewModel.
 */
package brimedex.tech.thryll_organiser.create_event.fragments

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import brimedex.tech.thryll_organiser.R
import brimedex.tech.thryll_organiser.create_event.CreateEventViewModel
import brimedex.tech.thryll_organiser.create_event.MediaUploadViewModel

private const val ARG_FILE = "file"

class ImageUploadFragment : Fragment() {

    /**
     * Position of this upload. Both view models are addressed by it, so it must match their
     * ordering. It stays 0 when no arguments are set.
     */
    private var index = 0

    private lateinit var viewModel: MediaUploadViewModel

    private val TAG = ImageUploadFragment::class.java.simpleName

    private var uploading = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            index = it.getInt(ARG_FILE)
        }

        // parentFragment!! throws if this fragment is added directly to an activity. Scoping to
        // the parent is what lets the index refer to the same list across sibling fragments.
        viewModel =
            ViewModelProviders.of(parentFragment!!).get(MediaUploadViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get upload
        val upload = viewModel.getUpload(index)

        // Load image
        requireView().findViewById<ImageView>(R.id.image).setImageURI(Uri.fromFile(upload.file))

        // Observe progress
        upload.progress.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "Upload progress: $it")
            // Configure upload progress

            // Remove indeterminate state from progress bar
            requireView().findViewById<ProgressBar>(R.id.upload_progress).isIndeterminate = false

            // it!! throws if the upload emits a null progress value.
            requireView().findViewById<ProgressBar>(R.id.upload_progress).progress = it!!

        })

        // Observe status; 0 leaves the view as it is
        upload.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                -1 -> {
                    // Status -1 only clears the flag and leaves the bar and cancel button visible.
                    // Status 1 also hides both.
                    uploading = false
                }
                1 -> {
                    uploading = false
                    requireView().findViewById<ProgressBar>(R.id.upload_progress).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.cancel_upload).visibility =
                        View.INVISIBLE
                }

            }
        })

        // Listen for cancel upload click event
        requireView().findViewById<ImageView>(R.id.cancel_upload).setOnClickListener {
            // Cancel upload
            upload.cancel()
        }

        requireView().findViewById<ImageView>(R.id.delete)
            .setOnClickListener {
                // The same index is removed from both view models. This fragment itself is not
                // removed here.
                viewModel.removeUpload(index)
                ViewModelProviders.of(activity!!).get(CreateEventViewModel::class.java).removeImage(index)
            }

    }

    companion object {

        @JvmStatic
        fun newInstance(index: Int) =
            ImageUploadFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_FILE, index)
                }
            }
    }

    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
