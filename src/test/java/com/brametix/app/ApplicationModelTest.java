/*
 * Loads the product's e4 application model straight from the source tree with EMF, without
 * starting a workbench, and checks it against the code and resources. A @BeforeAll step registers
 * the e4xmi resource factory and the model packages, reads the file once, and fills two static
 * fields that every test shares: the root application and a flat list of all elements in the
 * model. The tests then walk that list: contribution URIs must name classes that load, and the
 * product's own classes must sit in the movie bundle; icon URIs must name files under
 * src/main/resources; each perspective type and one extra stack id must exist; and element ids
 * must not repeat.
 */
package com.brametix.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.MContribution;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.commands.impl.CommandsPackageImpl;
import org.eclipse.e4.ui.model.application.descriptor.basic.impl.BasicPackageImpl;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.MUILabel;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.impl.AdvancedPackageImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.impl.UiPackageImpl;
import org.eclipse.e4.ui.model.application.ui.menu.MPopupMenu;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuPackageImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brametix.model.type.PerspectiveType;

/**
 * The application model that the product starts: it loads, and every class and icon it names is there.
 */
class ApplicationModelTest {

	/**
	 * Root of the loaded model, set once in load; elementIdsAreUnique reads its descriptors and
	 * its children from it.
	 */
	private static MApplication app;
	/**
	 * Every element of the model in the order getAllContents yields them, filled once before any
	 * test and only read afterwards, so the order the tests run in does not matter.
	 */
	private static final List<EObject> elements = new ArrayList<>();

	@BeforeAll
	static void load(){
		ResourceSet set = new ResourceSetImpl();
		// Without a factory for the e4xmi extension the resource set cannot parse the file.
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		// Each package is registered under its namespace URI so that XMI elements resolve to the
		// e4 model classes; the ui.basic package is written out in full because the imported
		// BasicPackageImpl is the descriptor one.
		for(var pkg : List.of(ApplicationPackageImpl.eINSTANCE, CommandsPackageImpl.eINSTANCE, UiPackageImpl.eINSTANCE,
				MenuPackageImpl.eINSTANCE, org.eclipse.e4.ui.model.application.ui.basic.impl.BasicPackageImpl.eINSTANCE,
				AdvancedPackageImpl.eINSTANCE, BasicPackageImpl.eINSTANCE)){
			set.getPackageRegistry().put(pkg.getNsURI(), pkg);
		}
		// The path is relative, so the test must run with the project folder as its working
		// directory; true loads the resource on demand.
		Resource resource = set.getResource(URI.createFileURI("src/main/resources/Application.e4xmi"), true);
		// The first content is taken as the application; a file with any other root fails here
		// with a ClassCastException.
		app = (MApplication) resource.getContents().get(0);
		resource.getAllContents().forEachRemaining(elements::add);
	}

	@Test
	void everyContributedClassLoads() throws Exception{
		int own = 0;
		for(EObject element : elements){
			if(element instanceof MContribution contribution && contribution.getContributionURI() != null){
				String[] uri = contribution.getContributionURI().substring("bundleclass://".length()).split("/");
				Class<?> type = Class.forName(uri[1]);
				// Only the product's own classes have their bundle checked; framework classes only
				// have to load.
				if(type.getName().startsWith("com.brametix")){
					assertEquals("com.brametix.movie", uri[0], contribution.getContributionURI());
					own++;
				}
			}
		}
		// Keeps a model with no own contributions from passing with nothing checked.
		assertTrue(own > 0);
	}

	@Test
	void everyIconIsInTheBundle(){
		for(EObject element : elements){
			if(element instanceof MUILabel label && label.getIconURI() != null){
				// Maps the plug-in URI onto the source resources folder; a URI with any other
				// prefix stays as it is and is checked as a relative file path.
				String path = label.getIconURI().replace("platform:/plugin/com.brametix.movie/", "src/main/resources/");
				assertTrue(new File(path).isFile(), label.getIconURI());
			}
		}
	}

	/**
	 * Walks up the containment chain, starting at the element itself, and returns true once it
	 * meets a part descriptor.
	 */
	private static boolean inDescriptor(EObject element){
		for(EObject e = element; e != null; e = e.eContainer()){
			if(e instanceof MPartDescriptor){
				return true;
			}
		}
		return false;
	}

	@Test
	void perspectivesAndStacksExist(){
		Set<String> ids = new HashSet<>();
		for(EObject element : elements){
			// Perspectives and part stacks share one id set, so a PerspectiveType id is satisfied
			// by either kind.
			if(element instanceof MPerspective || element instanceof MPartStack){
				ids.add(((MApplicationElement) element).getElementId());
			}
		}
		for(PerspectiveType type : PerspectiveType.values()){
			assertTrue(ids.contains(type.getID()), type.name());
		}
		// A stack id checked on its own, beside the enum values.
		assertTrue(ids.contains("com.brametix.app.partstack.management.sub"));
	}

	/**
	 * Part descriptors are templates (a placed part carries its descriptor's id), and a popup menu stands
	 * in each part that registers it, under the id the part registers: every other id is unique.
	 */
	@Test
	void elementIdsAreUnique(){
		Set<String> ids = new HashSet<>();
		Set<String> descriptorIds = new HashSet<>();
		// Descriptor ids are checked only against each other, since parts placed from a descriptor
		// carry the same id.
		for(MPartDescriptor descriptor : app.getDescriptors()){
			assertTrue(descriptorIds.add(descriptor.getElementId()), descriptor.getElementId());
		}
		for(EObject element : elements){
			// Skips elements without an id, popup menus, and anything inside a descriptor; Set.add
			// returns false on the first repeated id, and that id becomes the failure message.
			if(element instanceof MApplicationElement e && !(e instanceof MPopupMenu) && e.getElementId() != null
					&& !inDescriptor(element)){
				assertTrue(ids.add(e.getElementId()), e.getElementId());
			}
		}
		// Keeps the test from passing on an application that has no windows.
		assertFalse(app.getChildren().isEmpty());
	}
}
