package com.brametix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;

/**
 * Makes a part, tool control or other model contribution as the program does, outside the running
 * workbench: the application model of Application.e4xmi (main perspective shown), an application
 * context with the Broker, a UISynchronize on the Display, the real EModelService, CommandManager and
 * AMPartService (the program's part routing), and recording fakes of EPartService, ESelectionService,
 * EMenuService and EHandlerService. EPartService.createPart builds the part from its descriptor and
 * showPart brings it to the top of its stack, as the workbench would.
 * <pre>
 * TestHome.use(home);                       // first: parts read the preferences when they are made
 * PartHarness h = new PartHarness();
 * MovieFileGalleryPart p = h.make(MovieFileGalleryPart.class, "com.brametix.movie.partdescriptor.moviefile.Gallery");
 * h.deliver(p, "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", folders); // as the broker calls its @UIEventTopic methods
 * h.waitFor(() -> !p.getList().isEmpty());  // runs the event loop (jobs, syncExec) until true
 * h.calls("EPartService.showPart");         // the arguments of each call to the fakes
 * PartHarness.find(h.part(p).getWidget(), Button.class); // its controls
 * h.close();
 * </pre>
 * Replace a fake with context.set(Type.class, h.fake(Type.class, answer)) where a test needs answers.
 */
public class PartHarness {

	public final Display display = Display.getDefault();
	public final Shell shell = new Shell(display);
	public final Broker broker = new Broker();
	public final MApplication app = loadModel();
	public final MWindow window = app.getChildren().get(0);
	public final IEclipseContext context = EclipseContextFactory.create("application");
	/** Each call to a fake: "Type.method" and the arguments. */
	public final List<Map.Entry<String, Object[]>> calls = new ArrayList<>();

	public PartHarness(){
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		shell.open();
		app.setSelectedElement(window);
		MPerspectiveStack perspectives = (MPerspectiveStack) window.getChildren().get(0);
		perspectives.setSelectedElement(perspectives.getChildren().get(0));
		context.set(MApplication.class, app);
		context.set(Shell.class, shell);
		context.set(IEventBroker.class, broker);
		context.set(UISynchronize.class, new DisplaySync());
		context.set(IExtensionRegistry.class, fake(IExtensionRegistry.class, null));
		context.set(EModelService.class, new ModelServiceImpl(context));
		context.set(CommandManager.class, new CommandManager());
		context.set(EHandlerService.class, fake(EHandlerService.class, null));
		context.set(EPartService.class, fake(EPartService.class, (name, args) -> switch(name){
			case "createPart" -> createPart((String) args[0]);
			case "showPart" -> bringToTop((MPart) args[0]);
			case "hidePart" -> {
				((MPart) args[0]).setToBeRendered(false);
				yield null;
			}
			default -> null;
		}));
		context.set(ESelectionService.class, fake(ESelectionService.class, null));
		context.set(EMenuService.class, fake(EMenuService.class, null));
		context.set(IAMPartService.class, new AMPartService(context, broker));
		context.set(MWindow.class, window);
	}

	/**
	 * Makes the class in a new child context with a Composite parent in the shell. With a part id the
	 * part is opened as the program opens it (IAMPartService.showPart(id)), gets the composite as its
	 * widget and the object; without one (tool controls) only the composite is given.
	 */
	public <T> T make(Class<T> type, String partId){
		IEclipseContext child = context.createChild(type.getSimpleName());
		Composite parent = new Composite(shell, SWT.NONE);
		child.set(Composite.class, parent);
		MPart part = partId == null ? null : context.get(IAMPartService.class).showPart(partId, false);
		if(part != null){
			child.set(MPart.class, part);
			part.setContext(child);
			part.setWidget(parent);
		}
		T object = ContextInjectionFactory.make(type, child);
		if(part != null){
			part.setObject(object);
		}
		shell.layout(true, true);
		return object;
	}

	/** The part (model element) a made object belongs to. */
	public MPart part(Object object){
		return context.get(EModelService.class).findElements(window, null, MPart.class, null).stream()
				.filter(p -> p.getObject() == object).findFirst().orElse(null);
	}

	/** A click (count 1) or double click (count 2) of the left button on the item, as the user does. */
	public static void click(Gallery gallery, GalleryItem item, int count){
		gallery.getItem(new Point(0, 0)); // lays the items out
		Rectangle r = item.getBounds();
		Event e = new Event();
		e.button = 1;
		e.count = count;
		e.x = r.x + r.width / 2;
		e.y = r.y + r.height / 2;
		gallery.notifyListeners(SWT.MouseDown, e);
	}

	/** The controls of this type in the part's widget (or any composite), in tree order. */
	public static <W extends Control> List<W> find(Object root, Class<W> type){
		List<W> found = new ArrayList<>();
		if(type.isInstance(root)){
			found.add(type.cast(root));
		}
		if(root instanceof Composite composite){
			for(Control child : composite.getChildren()){
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Hands the payload to the target's methods subscribed to the topic with @UIEventTopic whose
	 * parameter takes it, as the event broker does in the program.
	 */
	public void deliver(Object target, String topic, Object payload){
		for(Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()){
			for(Method m : c.getDeclaredMethods()){
				if(m.getParameterCount() == 1 && m.getParameters()[0].isAnnotationPresent(UIEventTopic.class)
						&& m.getParameters()[0].getAnnotation(UIEventTopic.class).value().equals(topic)
						&& (payload == null || m.getParameterTypes()[0].isInstance(payload))){
					try{
						m.setAccessible(true);
						m.invoke(target, payload);
					}catch(InvocationTargetException e){
						throw new IllegalStateException(e.getCause());
					}catch(ReflectiveOperationException e){
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** Runs the event loop until the condition holds; fails after 20 s. */
	public void waitFor(BooleanSupplier condition){
		long until = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()){
			if(System.currentTimeMillis() > until){
				throw new AssertionError("condition not met within 20 s");
			}
			if(!display.readAndDispatch()){
				sleep();
			}
		}
	}

	/** Runs the event loop for a moment, for work that should not happen. */
	public void settle(){
		long until = System.currentTimeMillis() + 500;
		while(System.currentTimeMillis() < until){
			if(!display.readAndDispatch()){
				sleep();
			}
		}
	}

	/** The arguments of each call to the fakes named "Type.method", e.g. "EPartService.showPart". */
	public List<Object[]> calls(String name){
		return calls.stream().filter(c -> c.getKey().equals(name)).map(Map.Entry::getValue).toList();
	}

	/**
	 * A fake that records each call; answer(method name, arguments) gives the result, and when it
	 * gives null (or is null) the result is null, false or 0.
	 */
	@SuppressWarnings("unchecked")
	public <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer){
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Object[] a = args == null ? new Object[0] : args;
			switch(method.getName()){
				case "toString": return type.getSimpleName() + " fake";
				case "hashCode": return System.identityHashCode(proxy);
				case "equals": return proxy == a[0];
				default:
			}
			calls.add(Map.entry(type.getSimpleName() + "." + method.getName(), a));
			Object result = answer == null ? null : answer.apply(method.getName(), a);
			if(result != null || !method.getReturnType().isPrimitive()){
				return result;
			}
			return method.getReturnType() == boolean.class ? Boolean.FALSE : 0;
		});
	}

	public void close(){
		shell.dispose();
		context.dispose();
	}

	private MPart createPart(String descriptorId){
		for(MPartDescriptor d : app.getDescriptors()){
			if(d.getElementId().equals(descriptorId)){
				MPart part = MBasicFactory.INSTANCE.createPart();
				part.setElementId(descriptorId);
				part.setLabel(d.getLabel());
				part.setContributionURI(d.getContributionURI());
				part.getTags().addAll(d.getTags());
				return part;
			}
		}
		return null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static MPart bringToTop(MPart part){
		part.setToBeRendered(true);
		if(part.getParent() != null){
			((org.eclipse.e4.ui.model.application.ui.MElementContainer) part.getParent()).setSelectedElement(part);
		}
		return part;
	}

	private static void sleep(){
		try{
			Thread.sleep(10);
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
		}
	}

	/** The application model of the program. */
	public static MApplication loadModel(){
		ResourceSet set = new ResourceSetImpl();
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		for(EPackage pkg : List.of(org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl.eINSTANCE,
				org.eclipse.e4.ui.model.application.commands.impl.CommandsPackageImpl.eINSTANCE,
				org.eclipse.e4.ui.model.application.ui.impl.UiPackageImpl.eINSTANCE,
				org.eclipse.e4.ui.model.application.ui.menu.impl.MenuPackageImpl.eINSTANCE,
				org.eclipse.e4.ui.model.application.ui.basic.impl.BasicPackageImpl.eINSTANCE,
				org.eclipse.e4.ui.model.application.ui.advanced.impl.AdvancedPackageImpl.eINSTANCE,
				org.eclipse.e4.ui.model.application.descriptor.basic.impl.BasicPackageImpl.eINSTANCE)){
			set.getPackageRegistry().put(pkg.getNsURI(), pkg);
		}
		return (MApplication) set.getResource(URI.createFileURI("src/main/resources/Application.e4xmi"), true).getContents().get(0);
	}

	/** Runs the program's UI work on the Display, as the workbench's UISynchronize does. */
	private final class DisplaySync extends UISynchronize {
		@Override
		public void syncExec(Runnable runnable){
			display.syncExec(runnable);
		}

		@Override
		public void asyncExec(Runnable runnable){
			display.asyncExec(runnable);
		}

		@Override
		protected boolean isUIThread(Thread thread){
			return display.getThread() == thread;
		}

		@Override
		protected void showBusyWhile(Runnable runnable){
			runnable.run();
		}

		@Override
		protected boolean dispatchEvents(){
			return display.readAndDispatch();
		}
	}
}
