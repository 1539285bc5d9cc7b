package valleVel.com.util;

import androidx.fragment.app.Fragment;

/**
 * Base fragment
 */
public class BaseFragment extends Fragment {
}
